/*
 * Collects the order being placed, with the user, payment, products, terminal and address.
 * Repositories map it to each POS's format.
 */
package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.view.utils.constants.PaymentMethods

/** The order being placed. */
class PostOrderData {
    @JvmField
    var user: User = User()
    @JvmField
    var payMethod: PaymentMethods = PaymentMethods.CASH
    var money: Double = 0.0
    var isDelivery: Boolean = false
    var date: Long = 0
    var products: List<Product> = listOf()
    var conditionsIds: List<String> = listOf()
    var deliveryTerminal: DeliveryTerminal? = null
    var deliveryZone: DeliveryZone? = null
    var city: String? = null
    var comment: String? = null
    var address: Address? = null
    var payState: Boolean = false
    var currency: String? = null
    var discountPercent: String? = null

    /**
     * The delivery zone's name and the terminal that delivers to it.
     */
    class DeliveryZone(val name: String?, val terminalForDelivery: String?)

    class Address(val city: String?, val street: String?, val home: String?,
                  val entrance: String? = null, val floor: String? = null, val apartment: String? = null)
}

/**
 * Returns the sent PostOrderData along with the result, so the caller has both after the order is
 * posted.
 */
class PostOrderResponse(val success: Boolean, val orderId: String, val money: Double, val postOrderData: PostOrderData)
