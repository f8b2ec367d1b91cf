/*
 * Request payload naming the invoice whose payment status is checked.
 */
package com.galmevio.shifu.epayments.tiptoppay.entities

data class CheckStatusBody(
    val invoiceId: String
)
