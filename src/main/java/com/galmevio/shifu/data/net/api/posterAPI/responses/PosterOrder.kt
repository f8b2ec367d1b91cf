/*
 * Shapes the order sent to the POS: the client, payment, products and promotions.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses

import com.galmevio.shifu.data.net.api.posterAPI.entities.ClientAddress

/** The order in the form the order server passes to the POS. */
class ResponsePostOrder {
    var spotId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var phone: String? = null
    var comment: String? = null
    /**
     * Unlike the client fields, serviceMode and deliveryTime default to "" rather than null.
     */
    var serviceMode: String = ""
    var deliveryTime: String = ""
    var clientAddress: ClientAddress? = null
    var payment: Payment? = null
    var products: List<Product> = listOf()
    var promotion: List<Promotion> = listOf()
}

class Payment(val type: Int, val sum: Double, val currency: String?)

/**
 * A promotion and the products it applies to, each with its count.
 */
class Promotion {
    var id: String? = null
    var involvedProducts: List<InvolvedProduct> = listOf()
}

class InvolvedProduct(val id: String?, val count: Int) {
    companion object {
        /**
         * Copies the basket line's id and amount; a line with amount 3 gives count 3.
         */
        fun from(product: com.galmevio.shifu.domain.model.shifu.Product) = InvolvedProduct(product.id, product.amount)
    }
}
