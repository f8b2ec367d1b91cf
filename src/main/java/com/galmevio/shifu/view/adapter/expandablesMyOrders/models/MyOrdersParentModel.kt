package com.galmevio.shifu.view.adapter.expandablesMyOrders.models

import com.galmevio.shifu.domain.model.shifu.Product

/** A past order in the order history. */
class MyOrdersParentModel {
    var orderId: String = ""
    var date: Long = 0
    var price: Double = 0.0
    var status: String = ""
    var productList: ArrayList<Product>? = null
}
