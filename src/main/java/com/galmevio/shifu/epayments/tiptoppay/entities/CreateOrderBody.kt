/*
 * Payload that creates a payment order for an invoice, with amount and email options.
 */
package com.galmevio.shifu.epayments.tiptoppay.entities

data class CreateOrderBody(
    val amount: Double,
    val currency: String,
    val description: String,
    val email: String,
    val requireConfirmation: Boolean,
    val sendEmail: Boolean,
    val invoiceId: String
)
