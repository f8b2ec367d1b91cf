/*
 * Order-creation reply decoded by Gson: a success flag and error fields wrap a nested Model
 * describing the created order. Each property names its capitalized JSON key explicitly, so
 * renaming a property leaves the wire mapping intact.
 */
package com.galmevio.shifu.epayments.tiptoppay.entities

import com.google.gson.annotations.SerializedName

/**
 * errorCode and message are typed Any, so Gson fills them with whatever JSON value arrives: a
 * string, a number as Double, or null.
 */
data class CreateOrderResponse(
    @SerializedName("ErrorCode")
    val errorCode: Any,
    @SerializedName("Message")
    val message: Any,
    @SerializedName("Model")
    val model: Model,
    @SerializedName("Success")
    val success: Boolean
) {
    /**
     * Each date comes twice, as plain text and in ISO form; the payment dates are typed Any, so
     * they accept any JSON value, null included.
     */
    data class Model(
        @SerializedName("Amount")
        val amount: Double,
        @SerializedName("CreatedDate")
        val createdDate: String,
        @SerializedName("CreatedDateIso")
        val createdDateIso: String,
        @SerializedName("CultureName")
        val cultureName: String,
        @SerializedName("Currency")
        val currency: String,
        @SerializedName("CurrencyCode")
        val currencyCode: Int,
        @SerializedName("Description")
        val description: String,
        @SerializedName("Email")
        val email: String,
        @SerializedName("Id")
        val id: String,
        @SerializedName("InternalId")
        val internalId: Int,
        @SerializedName("Number")
        val number: Int,
        @SerializedName("PaymentDate")
        val paymentDate: Any,
        @SerializedName("PaymentDateIso")
        val paymentDateIso: Any,
        @SerializedName("Phone")
        val phone: String,
        @SerializedName("RequireConfirmation")
        val requireConfirmation: Boolean,
        @SerializedName("Status")
        val status: String,
        @SerializedName("StatusCode")
        val statusCode: Int,
        @SerializedName("Url")
        val url: String
    )
}
