/*
 * Turns calls from presenters and views into EventBus posts. Each method creates a new event
 * object and posts it on the default bus, where every subscriber currently registered for that
 * event type receives it. The class keeps no state of its own. Subscribers include
 * MainDrawerFragment for EventBasketChanged and PromoCodeInputView for EventPromoCodeInput.
 */
package com.galmevio.shifu.view.event_manager

import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.event_manager.callback.EventBasketChanged
import com.galmevio.shifu.view.event_manager.callback.EventClearBasket
import com.galmevio.shifu.view.event_manager.callback.EventDeliveryButton
import com.galmevio.shifu.view.event_manager.callback.EventNavigateToMenu
import com.galmevio.shifu.view.event_manager.callback.EventPositiveButtonClick
import com.galmevio.shifu.view.event_manager.callback.EventPromoCodeInput
import com.galmevio.shifu.view.event_manager.callback.EventShowProductDetails
import com.galmevio.shifu.view.event_manager.callback.EventTotalSumHasChanged
import com.github.salomonbrys.kodein.instance
import org.greenrobot.eventbus.EventBus

/** Tells the screens what happened, through EventBus. One instance: Kodein's, also given by getInstance(). */
class EventManager {
    /**
     * The default bus is the one the subscribers register with, so posting here reaches them.
     */
    private val bus = EventBus.getDefault()

    fun notifyThatProductAdded() = bus.post(EventBasketChanged())

    fun notifyTotalSumHasChanged() = bus.post(EventTotalSumHasChanged())

    fun onItemClick(product: Product) = bus.post(EventShowProductDetails(product))

    fun showOrHideFABDelivery(show: Boolean) = bus.post(EventDeliveryButton(show))

    /**
     * Always sends visible as true; only hidePromoCodeInput sends false.
     */
    fun showPromoCodeInput(promoCode: String?, isActivated: Boolean, isProgress: Boolean, isError: Boolean) =
            bus.post(EventPromoCodeInput(true, promoCode, isActivated, isProgress, isError))

    /**
     * All flags are false and the code is null, so PromoCodeInputView hides and clears its field.
     */
    fun hidePromoCodeInput() = bus.post(EventPromoCodeInput(false, null, false, false, false))

    fun navigateToMenu() = bus.post(EventNavigateToMenu())

    fun clearBasket() = bus.post(EventClearBasket())

    fun sendPositiveButtonClickEvent() = bus.post(EventPositiveButtonClick())

    companion object {
        fun getInstance(): EventManager = KodeinX.kodein.instance()
    }
}
