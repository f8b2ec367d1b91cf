package com.galmevio.shifu.data.net.api.apiIThinkers.responses

/** One past order as the order server keeps it. */
class UserHistory(val orderData: OrderData, val status: String) {
    class OrderData(val data: Data, val createdAt: String?, val orderId: String?)
    class Data(val products: List<Item>?)
    class Item(val productId: String?, val count: Int)
}
