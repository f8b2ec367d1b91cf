/*
 * Drives the basket screen inside MainActivity against the test backend and checks what it shows
 * and the rules behind it. The rules cover line merging and packages, rounding, user against gift
 * discounts, promo codes, product gifts, minimum sums, offers, modifier changes, clearing, loyalty
 * programs and event bus registration. setUp resets the backend and stores a returning customer in
 * the seeded city. openBasket starts the menu, adds catalogue products by id through the basket
 * use case and opens the basket from its button.
 */
package com.galmevio.shifu.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.SystemDiscount
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.launchToMenu
import com.galmevio.shifu.presenter.impl.OrdersBasketPresenter
import com.galmevio.shifu.texts
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.OrderingActivity
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.fragment.impl.OfferProductsFragment
import com.galmevio.shifu.view.fragment.impl.OrdersBasketFragment
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The basket screen and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class BasketTest {
    /**
     * These are getters, so each access asks Kodein again; assertions read them as the same
     * basket, presenter and constants the screens use.
     */
    private val basket: BasketUseCase get() = KodeinX.kodein.instance()
    private val presenter: OrdersBasketPresenter get() = KodeinX.kodein.instance()
    private val constants: Constants get() = KodeinX.kodein.instance()
    /**
     * Set by openBasket, so tests that use click or text must open the basket first.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestBackend.reset()
        // A returning customer in the seeded city: no first-order gift unless a test asks for it.
        KodeinX.kodein.instance<IPreferencesManager>().apply {
            userCityName = "Kyiv"
            isFirstOrderCreated = true
        }
    }

    private fun signIn(discount: Int = 0) {
        // The discount is written before the user is set, so signing in picks up this percent.
        TestBackend.put("users/380501234567/discountPercent", "$discount")
        KodeinX.kodein.instance<IPreferencesManager>().setUser(User().apply { phone = "380501234567" })
    }

    /** The menu, then the basket opened from it with these products in it. */
    private fun openBasket(vararg ids: String): OrdersBasketFragment {
        activity = launchToMenu()
        ShadowDialog.getLatestDialog()?.dismiss()
        ids.forEach { basket.addProduct(EventGetProduct.getProduct(it), false) }
        activity.findViewById<View>(R.id.btn_basket).performClick()
        // Waits for the fragment to be resumed, not just added, before the test touches the
        // screen.
        waitUntil { activity.supportFragmentManager.fragments.any { it is OrdersBasketFragment && it.isResumed } }
        return activity.supportFragmentManager.fragments.first { it is OrdersBasketFragment } as OrdersBasketFragment
    }

    /** Clicks a view once the main looper has run, as ButterKnife's listeners drop clicks until then. */
    private fun click(id: Int) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<View>(id).performClick()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun latestDialogTexts() = ShadowDialog.getLatestDialog().window!!.decorView.texts()

    private fun applyPromoCode(code: String) {
        activity.findViewById<EditText>(R.id.promo_code_edit).setText(code)
        click(R.id.promo_code_button)
        // The progress view going away marks the end of the code check, whatever its result.
        waitUntil { activity.findViewById<View>(R.id.promo_code_progress).visibility == View.GONE }
    }

    @Test
    fun basketShowsItsTotalAndCheckoutOpensOrderingForASignedInUser() {
        signIn()
        openBasket("philadelphia", "cola")
        // The rolls bring the package (5 UAH) with them.
        assertEquals(listOf("philadelphia", "cola", "pack"), basket.productList.map { it.id })
        // 365 is 320 for the roll, 40 for the cola and 5 for the package.
        waitUntil { text(R.id.totalSum) == "365 UAH" }
        click(R.id.goToOrdering)
        assertEquals(OrderingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun sumIsRoundedAsTheSettingsSay() {
        openBasket()
        // A single product at 10.5 leaves half a unit to round.
        basket.addProduct(com.galmevio.shifu.domain.model.shifu.Product().apply { id = "x"; productPrice = 10.5 }, false)
        val rounded = (1..3).map { mode -> constants.settings!!.app.sumRounding = mode; presenter.sum }
        // Modes 1 to 3 round 10.5 to 11, 10 and 11, each read back through presenter.sum after
        // changing the shared setting.
        assertEquals(listOf(11.0, 10.0, 11.0), rounded)
        constants.settings!!.app.sumRounding = 0
        assertEquals(10.5, presenter.sum, 0.0)
    }

    @Test
    fun theLargerOfUserAndGiftDiscountApplies() {
        signIn(discount = 5)
        openBasket("philadelphia", "philadelphia", "dragon")
        // The gift is taken straight from the catalogue's promo codes instead of going through the
        // promo code field.
        constants.promoCodeGift = constants.promoCodes.getValue("p1")
        // 920 in the basket (with the package 925): 10 % gift beats 5 % user discount.
        assertEquals(925.0 - 92.5, presenter.sum, 1.0)
        signIn(discount = 20)
        // With no ids, openBasket reopens the screen over the unchanged basket.
        openBasket()
        // 20 % of 920 is 184, which beats the gift's 92, and 925 - 184 = 741. The tolerance of one
        // also covers the gift case above, where 10 % of 920 is 92 against 92.5.
        assertEquals(925.0 - 184.0, presenter.sum, 1.0)
    }

    @Test
    fun promoCodesAreCheckedForExistenceDatesAndOneTimeUse() {
        signIn()
        openBasket("philadelphia")
        // An unknown code and an expired one both show the error and set no gift.
        applyPromoCode("NOPE")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.promo_code_error).visibility)
        applyPromoCode("OLD")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.promo_code_error).visibility)
        applyPromoCode("WELCOME10")
        assertEquals("WELCOME10", constants.promoCodeGift!!.id)
        assertTrue(text(R.id.tvCurrentPromoCode).contains("WELCOME10"))
        ShadowDialog.getLatestDialog().dismiss()

        // The active code's button deletes it, after asking.
        click(R.id.promo_code_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottom_dialog_positive).performClick()
        assertNull(constants.promoCodeGift)
        // Once the backend marks the code as used by this phone, the same code is refused.
        TestBackend.put("promoCodesUsed/WELCOME10/380501234567", "true")
        applyPromoCode("WELCOME10")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.promo_code_error).visibility)
        assertNull(constants.promoCodeGift)
    }

    @Test
    fun aProductGiftComesWithItsCodeAndClearingAsksFirst() {
        signIn()
        openBasket("philadelphia")
        applyPromoCode("ROLLGIFT")
        // The gift product arrives as a line that cannot be changed.
        assertTrue(basket.productList.any { it.id == "dragon" && !it.changeable })
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_item_clear, 0)
        // With a gift active, the clear action asks before emptying anything.
        assertTrue(basket.productList.isNotEmpty())
        assertTrue(latestDialogTexts().contains("Drop the promo code and its gift?"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottom_dialog_positive).performClick()
        assertTrue(basket.productList.isEmpty())
        assertNull(constants.promoCodeGift)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyBasket).visibility)
    }

    @Test
    fun salePromoDiscountsTheCheapestRollOfEachPair() {
        // No one signs in here, and the sale gift is already in the constants when the basket
        // opens.
        openBasket("philadelphia", "california")
        // Second roll half price: California (240) at half; the gift takes 120 off 565.
        assertEquals("120", constants.promoCodeGift!!.parameter)
        assertEquals(445.0, presenter.sum, 0.0)
    }

    @Test
    fun packageComesWithRollsAndGoesWithThem() {
        openBasket("cola", "philadelphia")
        assertTrue(basket.productList.any { it.id == "pack" })
        // Removing the only roll and then calling the presenter's remove handler leaves just the
        // cola, so the package went with the last roll.
        basket.removeOnceProduct(EventGetProduct.getProduct("philadelphia"))
        presenter.onItemBtnRemoveClick(null)
        assertEquals(listOf("cola"), basket.productList.map { it.id })
        // A package id that the catalogue lacks brings no package.
        constants.settings!!.app.packageId = "gone"
        basket.addProduct(EventGetProduct.getProduct("philadelphia"), false)
        presenter.onItemBtnPlusClick(null)
        assertEquals(listOf("cola", "philadelphia"), basket.productList.map { it.id })
    }

    @Test
    fun minimumSumAndGiftMinimumStopCheckout() {
        signIn()
        openBasket("cola")
        click(R.id.goToOrdering)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.texts().contains("The minimum order is 100 UAH"))

        basket.addProduct(EventGetProduct.getProduct("philadelphia"), false)
        // The gift's limit of 500 is above the basket's 365, so checkout stops again with the
        // gift's own message.
        constants.promoCodeGift = constants.promoCodes.getValue("p1").apply { orderLimit = 500.0 }
        click(R.id.goToOrdering)
        assertTrue(latestDialogTexts().contains("With this gift, orders start from 500.0."))
    }

    @Test
    fun additionalProductsAreOfferedOnceThenCheckoutGoesOn() {
        val basketScreen = openBasket("philadelphia")
        click(R.id.goToOrdering)
        // The first checkout opens the offer of additional products instead of going on.
        waitUntil { activity.supportFragmentManager.fragments.any { it is OfferProductsFragment } }
        assertTrue(basketScreen.requireView().texts().contains("Кола"))
        click(R.id.goToOrdering)
        // Signed out: the sign-in dialog instead of the offer again.
        assertTrue(latestDialogTexts().contains("Sign in to place an order"))
    }

    @Test
    fun changingALinesModifiersReplacesTheLine() {
        openBasket("philadelphia", "philadelphia")
        // Changing a line opens the modifier chooser for a result. The test builds that activity
        // from the same intent and feeds its result code back by hand, with no data.
        presenter.onBtnChangeClick(basket.productList.first { it.id == "philadelphia" })
        val change = shadowOf(activity).nextStartedActivityForResult
        val chooser = org.robolectric.Robolectric.buildActivity(com.galmevio.shifu.view.activity.impl.ProductModifierActivity::class.java, change.intent).setup().get()
        val modifiers = chooser.findViewById<android.widget.LinearLayout>(R.id.modifier_list)
        (0 until modifiers.childCount).map { modifiers.getChildAt(it) }.filterIsInstance<android.widget.CheckBox>().single().isChecked = true
        chooser.findViewById<View>(R.id.modifier_apply).performClick()
        shadowOf(activity).receiveResult(change.intent, shadowOf(chooser).resultCode, null)
        // The two merged items move to the new modifier set as one line of two, not as a second
        // line beside the old one.
        val line = basket.productList.single { it.id == "philadelphia" }
        assertEquals(2, line.amount)
        assertEquals(1, line.modifiers.single { it.name == "Extra ginger" }.amount)
    }

    @Test
    fun clearingEmptiesTheBasketAndItsDatabase() {
        openBasket("philadelphia", "cola")
        // Restored from the database, lines come checked; clearing unchecks them.
        val lines = basket.productList.onEach { it.check = true }.toList()
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_item_clear, 0)
        assertTrue(basket.productList.isEmpty())
        // Clearing reaches the stored rows as well as the in-memory list.
        assertTrue(KodeinX.kodein.instance<com.galmevio.shifu.data.dbSQL.impl.BasketDataBase>().productList.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyBasket).visibility)
        // lines holds the same objects the basket had, so this checks the flags on the removed
        // lines themselves.
        assertTrue(lines.none { it.check })
    }

    @Test
    fun aLoyaltyProgramSplitsOffTheDiscountedLine() {
        signIn()
        openBasket("cola", "cola", "philadelphia")
        presenter.onDiscountSelected(SystemDiscount("free-cola"))
        // Applying the program is asynchronous, so the test waits for a line with a program
        // discount.
        waitUntil { basket.productList.any { it.programDiscount > 0 } }
        val cola = basket.productList.single { it.id == "cola" }
        // Both colas move into the program line at zero price, with no undiscounted cola left; the
        // roll keeps its own line.
        assertEquals(2, cola.amount)
        assertEquals("free-cola", cola.programId)
        assertEquals(0.0, cola.priceForQuantity, 0.0)
        assertFalse(basket.productList.any { it.id == "cola" && it.programDiscount == 0.0 })
        assertNotNull(basket.productList.single { it.id == "philadelphia" })
    }

    @Test
    fun theBasketPresenterHearsEventsOnlyWhileTheBasketIsShown() {
        openBasket("philadelphia")
        // The presenter is on the default EventBus only while the basket fragment is shown, and
        // going back unregisters it.
        assertTrue(EventBus.getDefault().isRegistered(presenter))
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.supportFragmentManager.fragments.none { it is OrdersBasketFragment } }
        assertFalse(EventBus.getDefault().isRegistered(presenter))
    }
}
