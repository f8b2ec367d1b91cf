/*
 * Retrofit declarations for two calls of the acquiring API, each returning an RxJava Single: one
 * creates an invoice from a body, the other looks up an invoice's status by its id.
 */
package com.galmevio.shifu.epayments.monobank

import com.galmevio.shifu.epayments.monobank.entities.CreateInvoiceBody
import com.galmevio.shifu.epayments.monobank.entities.CreateInvoiceResponse
import com.galmevio.shifu.epayments.monobank.entities.InvoiceStatusResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** Monobank's acquiring API: auth is the merchant token. */
interface MonobankInterface {
    @POST("api/merchant/invoice/create")
    fun createInvoice(@Header("X-Token") auth: String, @Body body: CreateInvoiceBody): Single<CreateInvoiceResponse>

    /**
     * The id goes in the query string, not in a body.
     */
    @GET("api/merchant/invoice/status")
    fun checkStatus(@Header("X-Token") auth: String, @Query("invoiceId") invoiceId: String): Single<InvoiceStatusResponse>
}
