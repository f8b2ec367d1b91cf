/*
 * Retrofit declarations for the card payment service, each a POST of a body that returns an RxJava
 * Single: one creates an order, the other finds a payment's status.
 */
package com.galmevio.shifu.epayments.tiptoppay

import com.galmevio.shifu.epayments.tiptoppay.entities.CheckStatusBody
import com.galmevio.shifu.epayments.tiptoppay.entities.CheckStatusResponse
import com.galmevio.shifu.epayments.tiptoppay.entities.CreateOrderBody
import com.galmevio.shifu.epayments.tiptoppay.entities.CreateOrderResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface TipTopPayInterface {
    @POST("orders/create")
    fun createOrder(@Body createOrderBody: CreateOrderBody): Single<CreateOrderResponse>

    @POST("payments/find")
    fun checkStatus(@Body checkStatusBody: CheckStatusBody): Single<CheckStatusResponse>
}
