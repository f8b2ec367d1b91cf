package com.galmevio.shifu.data.net.api.posterAPI.deliveryDB

import io.reactivex.Observable
import io.reactivex.Single

/** The delivery database: product descriptions and the orders in delivery. */
interface IDatabaseDelivery {
    val descriptionForProducts: Observable<ProductDescription>
    fun getOrder(orderId: String, countDays: String): Single<DeliveryOrder>

    class ProductDescription(val id: String, val description: String)
    class DeliveryOrder(val status: String?)
}
