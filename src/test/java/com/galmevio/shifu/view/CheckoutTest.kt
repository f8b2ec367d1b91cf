/*
 * Drives the ordering screen under Robolectric against TestBackend and checks what each checkout
 * path writes there; a key that was never written reads back as the string "null". setUp loads the
 * settings object that tests edit before confirming, and seeds the same signed-in user in the
 * backend and in preferences. The helpers fill the basket, build OrderingActivity, optionally tick
 * card payment and press confirm. Each test then waits for a resumed OrderAcceptedFragment, or
 * checks that none appears, and reads the order, payment or post-order keys from the backend.
 */
package com.galmevio.shifu.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.epayments.monobank.MonobankActivity
import com.galmevio.shifu.loadSettings
import com.galmevio.shifu.view.activity.impl.OrderingActivity
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.fragment.impl.OrderAcceptedFragment
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Checkout posts the order and the accepted screen does the post-order work. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    /**
     * Set in setUp from loadSettings; tests change its fields to steer the checkout, such as
     * whether orders go to the order server, the promo gift or the selected terminal.
     */
    private lateinit var constants: Constants
    /**
     * Custom getters resolve from KodeinX on every read instead of caching the instance in the
     * test.
     */
    private val preferences: IPreferencesManager get() = KodeinX.kodein.instance()
    private val basket: BasketUseCase get() = KodeinX.kodein.instance()

    @Before
    fun setUp() {
        constants = loadSettings()
        // The backend user record and the local user share one phone number, which the post-order
        // keys below are built from.
        TestBackend.put("users/380507654321", """{"phone":"380507654321","firstName":"Taras"}""")
        preferences.setUser(User().apply { phone = "380507654321"; firstName = "Taras" })
    }

    /**
     * Adds each product in the order given, passing false as addProduct's second argument.
     */
    private fun basketWith(vararg products: com.galmevio.shifu.domain.model.shifu.Product) = products.forEach { basket.addProduct(it, false) }

    private fun roll() = com.galmevio.shifu.domain.model.shifu.Product().apply { id = "philadelphia"; name = "Philadelphia"; productPrice = 320.0 }

    /**
     * Builds and fully sets up a fresh OrderingActivity, ticks the card radio button when asked,
     * presses confirm and returns the activity so callers can wait on it or read the intents it
     * started.
     */
    private fun confirm(card: Boolean = false): OrderingActivity {
        val activity = Robolectric.buildActivity(OrderingActivity::class.java).setup().get()
        if (card) activity.findViewById<RadioButton>(R.id.ordering_card).isChecked = true
        activity.findViewById<View>(R.id.ordering_confirm).performClick()
        return activity
    }

    /**
     * The wait ends only when an OrderAcceptedFragment is resumed, not merely added.
     */
    private fun awaitAccepted(activity: OrderingActivity) =
            waitUntil { activity.supportFragmentManager.fragments.any { it is OrderAcceptedFragment && it.isResumed } }

    @Test
    fun anOrderIsPostedAndTheAcceptedScreenDoesThePostOrderWork() {
        // With the order server off, the last assertion expects nothing under ithinkers/orders,
        // while the first-order and promo-code bookkeeping must still happen.
        constants.settings!!.app.useServerForSendOrders = false
        basketWith(roll())
        // The gift taken from promoCodes under key p1 is expected to be recorded under
        // promoCodesUsed/WELCOME10 and then cleared from constants.
        constants.promoCodeGift = constants.promoCodes.getValue("p1")
        awaitAccepted(confirm())
        assertTrue(preferences.isFirstOrderCreated)
        assertEquals(1, preferences.rateAppOrdersCount)
        // These backend flags are awaited rather than read once, since they can land after the
        // accepted screen shows.
        waitUntil { TestBackend.get("firstOrders/380507654321") == "true" && TestBackend.get("promoCodesUsed/WELCOME10/380507654321") == "true" }
        assertTrue(basket.productList.isEmpty())
        assertTrue(constants.promoCodeGift == null)
        assertEquals("null", TestBackend.get("ithinkers/orders"))
    }

    @Test
    fun theOrderServerGetsTheOrderWhenTheSettingsSaySo() {
        // AddOrderBody keeps the preferences of the first app of this test JVM (its class starts once).
        preferences.setUser(preferences.user.apply { surname = "Shevchenko" })
        com.galmevio.shifu.data.net.api.apiIThinkers.pojo.AddOrderBody.mPref.setUser(preferences.user)
        // The second product is a discounted copy with promotionId spring, expected as a promotion
        // whose involved products start with california; the plain roll is sent by productId.
        basketWith(roll(), roll().apply { id = "california"; isDiscount = true; discountValue = 20.0; promotionId = "spring" })
        awaitAccepted(confirm())
        val orders = TestBackend.get("ithinkers/orders")
        assertTrue(orders, orders.contains("\"firstName\":\"Taras\",\"lastName\":\"Shevchenko\""))
        assertTrue(orders, orders.contains("\"promotion\":[{\"id\":\"spring\",\"involvedProducts\":[{\"id\":\"california\""))
        // No card was chosen, so the payment type is expected to be offline.
        assertTrue(orders, orders.contains("\"paymentType\":\"offline\""))
        assertTrue(orders, orders.contains("\"system\":\"iikoCloud\""))
        assertTrue(orders, orders.contains("\"productId\":\"philadelphia\""))
    }

    @Test
    fun aCardOrderIsPostedOnlyAfterMonobankSaysSuccess() {
        // Selects terminal s2 so that the card payment starts MonobankActivity, as the next
        // assertion expects.
        constants.selectedDeliveryTerminal = constants.activeDeliveryTerminals.single { it.id == "s2" }
        basketWith(roll())
        val activity = confirm(card = true)
        val payment = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MonobankActivity::class.java.name, payment.intent.component!!.className)
        // A failure status, even with RESULT_OK, must not reach the accepted screen; only the
        // later success result does.
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, Intent().putExtra(MonobankActivity.EXTRA_PAYMENT_STATUS, "failure"))
        assertFalse(activity.supportFragmentManager.fragments.any { it is OrderAcceptedFragment })
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, Intent().putExtra(MonobankActivity.EXTRA_PAYMENT_STATUS, "success"))
        awaitAccepted(activity)
    }

    @Test
    fun aTipTopPayCardOrderIsPostedAsPaidOnlyWhenPaidUnderOneNumber() {
        basketWith(roll())
        // The controller is kept so the activity can be cycled from pause back to resume, as on
        // returning from the external pay page.
        val controller = Robolectric.buildActivity(OrderingActivity::class.java).setup()
        val activity = controller.get()
        val card = activity.findViewById<RadioButton>(R.id.ordering_card)
        assertEquals(View.VISIBLE, card.visibility)
        card.isChecked = true
        // Presses confirm, waits for the intent whose data points at a tiptoppay pay page, then
        // brings the activity back to the foreground.
        fun payAndComeBack() {
            activity.findViewById<View>(R.id.ordering_confirm).performClick()
            waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
            assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("tiptoppay/pay/"))
            controller.pause().stop().restart().start().resume()
        }
        payAndComeBack()
        // With billing/paid unset the first return shows a Not paid toast and posts no order.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Payment: Not paid", ShadowToast.getTextOfLatestToast())
        assertEquals("null", TestBackend.get("ithinkers/orders"))

        TestBackend.put("billing/paid", "true")
        payAndComeBack()
        awaitAccepted(activity)
        // After billing/paid is set, the second round must post under the invoice read from the
        // first entry of tiptoppay/orders; one roll at 320.0 gives an amount of 320.0.
        val invoice = JSONObject(TestBackend.get("tiptoppay/orders")).let { it.getJSONObject(it.keys().next()) }
        val number = invoice.getString("invoiceId")
        assertEquals(320.0, invoice.getDouble("amount"), 0.0)
        val orders = TestBackend.get("ithinkers/orders")
        // The posted order must be online and name the invoice, and the accepted screen must show
        // that same number.
        assertTrue(orders, orders.contains("\"paymentType\":\"online\"") && orders.contains("New order $number"))
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.accepted_text).text.contains(number))
    }

    @Test
    fun aDeliveryWithoutStreetOrHouseAsksForThemAndSendsNothing() {
        basketWith(roll())
        val activity = Robolectric.buildActivity(OrderingActivity::class.java).setup().get()
        // Delivery with only the street filled must stop at the address-empty toast and send
        // nothing to ithinkers/orders.
        activity.findViewById<RadioButton>(R.id.ordering_delivery).isChecked = true
        activity.findViewById<EditText>(R.id.ordering_street).setText("Khreshchatyk")
        activity.findViewById<View>(R.id.ordering_confirm).performClick()
        assertEquals(activity.getString(R.string.ordering_address_empty), ShadowToast.getTextOfLatestToast())
        assertEquals("null", TestBackend.get("ithinkers/orders"))
    }
}
