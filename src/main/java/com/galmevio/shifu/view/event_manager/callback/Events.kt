/*
 * Event classes carried on EventBus, where the class itself is what subscribers match on. Two
 * helpers sit alongside them: a catalogue lookup by product id and an analytics log of removed
 * products.
 */
package com.galmevio.shifu.view.event_manager.callback

import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.domain.model.shifu.Product

/** EventBus events of the screens. */
class EventBasketChanged

class EventTotalSumHasChanged

class EventPositiveButtonClick

class EventNavigateToMenu

class EventClearBasket

class CheckBasket

class BtnDeletePromoCodeEvent

class BtnApplyPromoCodeEvent(val promoCode: String)

class EventShowProductDetails(val product: Product?)

class EventDeliveryButton(val show: Boolean)

/** How the basket's promo-code input should look. */
class EventPromoCodeInput(val visible: Boolean, val promoCode: String?, val isActivated: Boolean,
                          val isProgress: Boolean, val isError: Boolean)

/**
 * Searches every catalogue product and returns the first one with an equal id, or null if none
 * matches.
 */
object EventGetProduct {
    /** The catalogue product with this id. */
    fun getProduct(id: String): Product? = ProductListSingleton.getInstance().allProducts.firstOrNull { it.id == id }
}

/** Reports products taken out of the basket. */
class EventRemoveProduct {
    /**
     * Logs one line per product, such as remove_from_cart 42 x2 for id 42 with amount 2. An empty
     * list logs nothing.
     */
    fun eventRemoveAllProduct(products: List<Product>) =
            products.forEach { AppLogger.log("analytics: remove_from_cart ${it.id} x${it.amount}") }

    companion object {
        /**
         * Created once when the companion is initialized; getInstance hands out this same object.
         */
        private val instance = EventRemoveProduct()

        @JvmStatic
        fun getInstance() = instance
    }
}
