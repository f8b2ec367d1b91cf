package com.galmevio.shifu.epayments.monobank.entities

/** An invoice to create: the amount in minor units (kopiykas) and the order it pays for. */
data class CreateInvoiceBody(val amount: Int, val merchantPaymInfo: MerchantPaymInfo, val ccy: Int = 980) {
    data class MerchantPaymInfo(val reference: String?)
}

/** The created invoice and its payment page. */
data class CreateInvoiceResponse(val invoiceId: String?, val pageUrl: String)

/** An invoice's status: created, processing, hold, success, failure, reversed or expired. */
data class InvoiceStatusResponse(val status: String)
