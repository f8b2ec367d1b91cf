/*
 * Drives the shopping-basket screen: it shows the running total and bonus or discount amount, the
 * empty-basket state, promo-code and first-order gifts, and dialogs for sharing gifts, minimum
 * sums and sign-in. The presenter is bound in onViewCreated and unbound in onDestroyView, and
 * calls back into the public show/hide methods; EventBus subscribers, registered in onResume and
 * unregistered in onDestroyView, react to basket, promo-code and button events. Gift and sale
 * state lives in the shared Constants instance (promoCodeGift, firstOrderGift, promoCodeGifts,
 * giftProducts, currentGiftProduct), which showPromo, firstOrderGift and removeAllSales rewrite
 * and then announce through the EventManager notifications so other screens refresh.
 */
package com.galmevio.shifu.view.fragment.impl

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick
import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.SystemDiscount
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.extensions.MenuExtensions.setItemsColor
import com.galmevio.shifu.presenter.impl.OrdersBasketPresenter
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.OrderingActivity
import com.galmevio.shifu.view.activity.impl.ProductModifierActivity
import com.galmevio.shifu.view.activity.impl.RegistrationActivity
import com.galmevio.shifu.view.customView.BonusesViewBonusController
import com.galmevio.shifu.view.customView.CollapseLayoutCenteredTitleToolbar
import com.galmevio.shifu.view.customView.FlexibleToolbar
import com.galmevio.shifu.view.dialog.ShowAlert
import com.galmevio.shifu.view.dialog.base.BottomBaseDialog
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.event_manager.callback.BtnApplyPromoCodeEvent
import com.galmevio.shifu.view.event_manager.callback.BtnDeletePromoCodeEvent
import com.galmevio.shifu.view.event_manager.callback.CheckBasket
import com.galmevio.shifu.view.event_manager.callback.EventPositiveButtonClick
import com.galmevio.shifu.view.event_manager.callback.EventRemoveProduct
import com.galmevio.shifu.view.event_manager.callback.EventTotalSumHasChanged
import com.galmevio.shifu.view.fragment.base.BaseFragment
import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory
import com.galmevio.shifu.view.utils.AnimationManager
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import java.util.Calendar
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also acts as the toolbar event observer: the clear-basket menu item is forwarded to
 * onToolbarItemClick with event type 2.
 */
class OrdersBasketFragment : BaseFragment(), FlexibleToolbar.OnToolbarEventObserver {

    /**
     * Shared configuration and sale/gift state; several methods here both read and overwrite its
     * gift fields, so changes are visible to every other holder of this instance.
     */
    private val constants: Constants = KodeinX.kodein.instance()
    private val eventManager: EventManager = KodeinX.kodein.instance()
    private val presenter: OrdersBasketPresenter = KodeinX.kodein.instance()
    /**
     * Holds the running total and discount animations; updateSumAndDiscount disposes it before
     * adding new ones, and onDestroyView disposes it.
     */
    private var animDisposable: RxCompositeDisposable = RxCompositeDisposable()

    @BindView(R.id.additionalProductsPlace) lateinit var mAdditionalPlace: FrameLayout
    @BindView(R.id.totalSum) lateinit var mTotalSum: TextView
    @BindView(R.id.emptyBasket) lateinit var mEmptyBasket: View
    @BindString(R.string.basket_authorization_dialog_title) lateinit var mAuthDialogTitle: String
    /**
     * Assigned only inside showPromo before being stored into Constants and shown; reading it
     * before showPromo has built a gift would throw.
     */
    private lateinit var currentGift: Gift

    /**
     * Taken from the "isClose" argument in onCreate and reset to false when emptying the basket
     * reopens the basket fragment.
     */
    private var mAdditionalClose = false
    private var giftIsAlreadyAdded: Boolean = false
    /**
     * Last animated targets; both start at 0.0, so the first update counts up from zero, and later
     * animations start from the previous target.
     */
    private var lastSum = 0.0
    private var lastDiscount = 0.0
    lateinit var mBonusesViewBonus: BonusesViewBonusController

    companion object {

        /**
         * Request code for the product modifier activity; matched in onActivityResult.
         */
        private const val REQUEST_CODE_CHANGE_PRODUCT = 1
        /**
         * Request code for the CALL_PHONE permission; matched in onRequestPermissionsResult.
         */
        private const val MY_PERMISSIONS_REQUEST_PHONE: Int = 1000
    }

    override fun setLayoutRes(): Int = R.layout.fragment_orders_bucket

    /**
     * Reads the close flag from the fragment arguments; with no arguments the flag stays false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mAdditionalClose = arguments!!.getBoolean("isClose")
        }
    }

    /**
     * Builds the bonus view controller from the inflated view, wires the toolbar clear item and
     * tints the menu, then binds this fragment to the presenter so it can start calling back.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBonusesViewBonus = BonusesViewBonusController(view)
        // Only the clear item is consumed; any other item returns false and is left to other
        // handlers.
        requireView().findViewById<CollapseLayoutCenteredTitleToolbar>(R.id.toolbar)!!.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.menu_item_clear) {
                onToolbarItemClick(2)
                return@setOnMenuItemClickListener true
            }
            false
        }
        requireView().findViewById<CollapseLayoutCenteredTitleToolbar>(R.id.toolbar)?.menu?.run {
            setItemsColor(resources.getColor(R.color.grey_1))
        }
        presenter.setView(this)
    }

    /**
     * Only an OK result from the modifier activity started by showModifierChooser makes the
     * presenter reload the changed product; cancelled or unrelated results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHANGE_PRODUCT && resultCode == Activity.RESULT_OK) {
            presenter.onProductChanged()
        }
    }

    /**
     * Delegates navigation to the menu screen to the EventManager.
     */
    @OnClick(R.id.btn_to_menu)
    fun onBtnToMenuClick() {
        eventManager.navigateToMenu()
    }

    /**
     * Fills the screen from current presenter and Constants values: embeds a child fragment into
     * the additional-products slot, sets bonus view visibility, title and sums, and toggles the
     * empty-basket view.
     */
    override fun init(v: View) {
        mBonusesViewBonus = BonusesViewBonusController(v)
        // An IllegalArgumentException while showing the child fragment is swallowed, so the rest
        // of init still runs.
        try {
            activity?.run {
                BaseActivity.showFragment(
                    this,
                    FragmentFactory.getInstance().createFragment(36), mAdditionalPlace.id, null, false)
            }
        } catch (e: IllegalArgumentException) {
        }

        // This first visibility choice is overwritten by the next statement, so only the second
        // rule decides what the user sees.
        if (constants.isBonuses && !constants.hideBonusesReceived) {
            mBonusesViewBonus.setVisibility(View.VISIBLE)
        } else {
            mBonusesViewBonus.setVisibility(View.GONE)
        }

        // Because && binds tighter than ||, the view is hidden when hideBonusesReceived is set, or
        // when discounts are off and the user's discount percent is negative; in every other case
        // it is shown.
        if (!constants.isDiscounts && presenter.preferencesManager.user.discountPercent < 0 || constants.hideBonusesReceived)
            mBonusesViewBonus.setVisibility(View.GONE) else mBonusesViewBonus.setVisibility(View.VISIBLE)

        // Accepts a comma decimal separator: a price string "450,50" becomes 450.5 before
        // formatting; a string that still fails to parse is shown as 0.0.
        mTotalSum.text = "${TextHelper.getInstance().formatDoubleToPriceString(presenter.productsPrice.replace(",", ".").toDoubleOrNull()
                ?: 0.0)} ${getString(R.string.currency)}"

        val products = presenter.purchases
        if (products.isNullOrEmpty()) {
            mEmptyBasket.visibility = View.VISIBLE
        } else {
            mEmptyBasket.visibility = View.GONE
        }

        // Any exception from aligning the bonus view or starting the sum animation is only logged,
        // so init does not abort.
        try {
            mBonusesViewBonus.setGravityEnd()
            updateSumAndDiscount(presenter.sum, presenter.discount)
        } catch (e: Exception) {
            AppLogger.logErr(e.toString())
        }

        if (constants.isDiscounts) {
            mBonusesViewBonus.setTitle(activity?.getString(R.string.discount))
        } else {
            mBonusesViewBonus.setTitle(activity?.getString(R.string.bonuses))
        }
    }

    /**
     * The sum argument is not used; the displayed values always come from the presenter's sum and
     * discount.
     */
    fun setTotalSum(sum: String) {
        updateSumAndDiscount(presenter.sum, presenter.discount)
    }


    /**
     * Only the exact string "00.00" shows the empty-basket view; any other text, including "0.00",
     * hides it.
     */
    fun setProductsSum(sum: String) {
        if (sum == "00.00") {
            mEmptyBasket.visibility = View.VISIBLE
        } else {
            mEmptyBasket.visibility = View.GONE
        }
    }

    /**
     * On a CheckBasket event with no purchases, shows the empty view, clears the basket in the
     * presenter and announces a product change so listeners refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyCheck(checkBasket: CheckBasket) {
        if (presenter.purchases.size == 0) {
            mEmptyBasket.visibility = View.VISIBLE
            presenter.clearBasket()
            EventManager.getInstance().notifyThatProductAdded()
        }
    }

    /**
     * Only event type 2, sent by the clear menu item, is handled; other values do nothing.
     */
    override fun onToolbarItemClick(eventType: Int) {
        // Local helper that empties the basket; it is either run directly or deferred until the
        // user confirms dropping a product gift.
        fun emptyBasket() {
            // The removal event is fired with the current purchases before clearBasket, so
            // listeners receive the products that are about to be removed.
            EventRemoveProduct.getInstance().eventRemoveAllProduct(presenter.purchases)
            presenter.clearBasket()
            if (presenter.purchases.isEmpty()) mEmptyBasket.visibility = View.VISIBLE
            eventManager.notifyThatProductAdded()
            eventManager.notifyTotalSumHasChanged()
            eventManager.clearBasket()

            // When the presenter reports the additional-close mode, the basket fragment is shown
            // again in MainActivity's container; the cast means this path needs MainActivity as
            // host.
            if (presenter.isAdditionalClose) {
                mAdditionalClose = false
                activity?.let {
                    BaseActivity.showFragment(
                        it, FragmentFactory.getInstance().createFragment(MainActivity.BASKET_FRAGMENT_ID),
                        (activity as MainActivity).containerId, null, false
                    )
                }
            }
        }

        when (eventType) {
            2 -> {
                // The first-order gift takes precedence; the promo-code gift is checked only when
                // there is no first-order gift.
                val gift = if (constants.firstOrderGift != null) {
                    constants.firstOrderGift
                } else {
                    constants.promoCodeGift
                }

                // a product gift is in the basket: the promo code has to be dropped first
                if (gift != null && gift.type == 1
                    && presenter.purchases.any { it.id == gift.parameter }
                ) {
                    // On OK the presenter drops the promo-code gift first and then the basket is
                    // emptied; cancel leaves the basket untouched.
                    BottomBaseDialog(requireContext()).apply {
                        setMessage(R.string.fragment_order_basket_delete_promo_code_text)
                        setNegativeButton(android.R.string.cancel, null)
                        setPositiveButton(android.R.string.ok) { _, _ ->
                            presenter.onBtnDeletePromoCodeGiftClick()
                            emptyBasket()
                        }
                        show()
                    }
                } else {
                    emptyBasket()
                }
            }
        }
    }

    /**
     * Reached when an EventPositiveButtonClick is posted: clears the cached product list, sets the
     * first fragment id for MainActivity and opens registration; the cast requires a MainActivity
     * host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventListening(event: EventPositiveButtonClick) {
        ProductListSingleton.getInstance().productList = null
        MainActivity.FirstFragmentIdHolder.setFirstFragmentId(16)
        (activity as MainActivity).runActivity(RegistrationActivity::class.java, false)
    }

    /**
     * Runs on every total-sum change: refreshes the animated sum and, when the basket is empty,
     * shows the empty view, hides the bottom container and hides the clear menu item; a non-empty
     * basket reverses all three.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdditionalProductSelected(event: EventTotalSumHasChanged) {
        setTotalSum(presenter.basketUseCase.productsPrice.toString())
        val empty = presenter.purchases.isEmpty()
        mEmptyBasket.visibility = if (empty) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.bottom_container).visibility =
            if (empty) View.GONE else View.VISIBLE
        val menu = requireView().findViewById<CollapseLayoutCenteredTitleToolbar>(R.id.toolbar).menu
        menu.findItem(R.id.menu_item_clear).isVisible = !empty
    }

    /**
     * The checkout button only informs the presenter, which decides whether to open ordering or
     * show one of the alerts below.
     */
    @OnClick(R.id.goToOrdering)
    internal fun onClick() {
        presenter.onBtnCheckoutClick()
    }

    /**
     * Forwards the promo code carried by the event to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBtnApplyPromoCodeClick(event: BtnApplyPromoCodeEvent) {
        presenter.onBtnApplyPromoCodeClick(event.promoCode)
    }

    /**
     * Asks for confirmation before the presenter removes the promo-code gift; cancel does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBtnDeletePromoCodeGiftClick(event: BtnDeletePromoCodeEvent) {
        BottomBaseDialog(requireContext()).apply {
            setMessage(R.string.fragment_order_basket_delete_promo_code_text)
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(android.R.string.ok) { _, _ ->
                presenter.onBtnDeletePromoCodeGiftClick()
            }
            show()
        }
    }

    /**
     * Builds a bottom dialog describing the gift with a share button; a product gift (type 1) must
     * come with its product, otherwise require throws IllegalArgumentException before any dialog
     * is built.
     */
    fun showShareGiftMsg(gift: Gift, product: Product?) {
        if (gift.type == 1) {
            require(product != null) { "Product must be not null" }
        }

        var orderLimitInfoText = ""
        // A positive order limit adds a second line with the minimum order; the limit is truncated
        // to a whole number, so 299.9 is shown as 299.
        if (gift.orderLimit > 0) {
            val orderLimit: String = gift.orderLimit
                .toInt()
                .toString()
            orderLimitInfoText = "\n" + requireContext().getString(
                R.string.min_promo_order_msg,
                orderLimit,
                getString(R.string.currency_code)
            )
        }
        BottomBaseDialog(requireContext()).apply {
            // Type 2 renders the parameter as a sale text, type 3 as a sum with the currency, type
            // 1 with the product photo and name; other types leave the dialog without gift text.
            when (gift.type) {
                2 -> {
                    setTextIntoImage(requireContext().getString(R.string.dialog_gift_sale_text, gift.parameter))
                    setTitle(requireContext().getString(R.string.gift_static_title, gift.id))
                    setMessage("${requireContext().getString(R.string.dialog_gift_sale_description, gift.parameter)}$orderLimitInfoText")
                }
                3 -> {
                    val currencyCode: String = requireContext().getString(R.string.currency)
                    setTextIntoImage(requireContext().getString(R.string.dialog_gift_sum_text, gift.parameter, currencyCode))
                    setTitle(requireContext().getString(R.string.gift_static_title, gift.id))
                    setMessage("${requireContext().getString(R.string.dialog_gift_sum_description, gift.parameter, currencyCode)}$orderLimitInfoText")
                }
                1 -> {
                    // The photo is set only when it is present and not empty.
                    if (!(product?.photo == null || product.photo!!.isEmpty())) product.photo?.let { setImage(it) }
                    setMessage("${requireContext().getString(R.string.dialog_gift_product_description, product?.name)}")
                }
            }
            // Sharing sends a plain-text ACTION_SEND intent built from the gift id, parameter or
            // product name and the branch link from Constants; a gift type outside 1 to 3 throws
            // when the button is pressed.
            setPositiveButton(R.string.btn_share) { _, _ ->
                val branchLink: String? = constants.branchLink
                val text = when (gift.type) {
                    2 -> {
                        getString(R.string.dialog_gift_share_promo_code_discount, gift.id, gift.parameter, branchLink)
                    }
                    3 -> {
                        getString(
                            R.string.dialog_gift_share_promo_code_sum, gift.id,
                            gift.parameter, getString(R.string.currency), branchLink
                        )
                    }
                    1 -> {
                        getString(R.string.dialog_gift_share_promo_code_product, gift.id, product!!.name, branchLink)
                    }
                    else -> throw IllegalStateException("Unknown gift type ${gift.type}")
                }
                startActivity(Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .setType("text/plain")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            hideKeyboard()
            show()
        }
    }

    /**
     * Shows the current-gift block only if at least one basket product is excluded neither by
     * product id nor by category; an empty basket therefore always hides it.
     */
    fun showGift(gift: Gift) {
        val basketProducts = presenter.basketUseCase.productList
        val shouldShowGift = basketProducts
            .any { product -> !(gift.noPromocodeForProductsIds.contains(product.id) || gift.noPromoCodeForCategoriesIds.contains(product.categoryId)) }
        if (shouldShowGift) {
            Log.e("TAg", gift.toString())
            requireView().findViewById<Group>(R.id.currentGiftContainer).visibility = View.VISIBLE
            val all = StringBuilder()
            // The title without the "fo" suffix is used only when neither a first-order nor a
            // promo-code gift is stored in Constants.
            val title = getString(
                if (constants.firstOrderGift == null && constants.promoCodeGift == null) R.string.fragment_order_basket_promo_code_title
                else R.string.fragment_order_basket_promo_code_title_fo
            )
            val promoTitle = requireView().findViewById<TextView>(R.id.tvCurrentPromoCode)
            // The bracketed part lists the ids of all promoCodeGifts entries joined with ", ", for
            // example two entries with ids A1 and B2 give "(A1, B2)"; without entries it shows the
            // first-order label when the gift id is empty and a first-order gift exists, else the
            // gift's own id.
            promoTitle.text = "$title (${if(constants.promoCodeGifts.isNotEmpty()) {
                constants.promoCodeGifts.values.forEach {
                    if (all.isEmpty()) {
                        all.append(it.first.id)
                    } else {
                        all.append(", ${it.first.id}")
                    }
                }
                all.toString()
            } else if (gift.id.isEmpty() && constants.firstOrderGift!=null) getString(R.string.first_order) else gift.id})"

            val uiText = requireView().findViewById<TextView>(R.id.tvCurrentGift)
            // Type 2 shows the parameter as a percentage, type 3 as an amount with the currency;
            // any other type shows an empty text.
            uiText.text = when (gift.type) {
                2 -> "${gift.parameter}%"
                3 -> "${gift.parameter} ${getString(R.string.currency)}"
                else -> ""
            }
        } else {
            hideGift()
        }
    }

    fun hideGift() {
        requireView().findViewById<Group>(R.id.currentGiftContainer).visibility = View.GONE
    }

    /**
     * Does nothing when the fragment has no context.
     */
    fun showPromCodeAlreadyUsedMsg() {
        context?.run {
            AlertDialog.Builder(this)
                .setMessage(R.string.fragment_order_basket_promo_code_already_used_text)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    private fun showAlertAvailable() {
        val alert = ShowAlert(null)
        activity?.let {
            alert.showCustomAlert(
                it, constants.closedSpotAlertDescription, "",
                getString(android.R.string.ok)
            )
        }
    }

    /**
     * The minimum sum is formatted into the message by the string resource; nothing is shown when
     * the fragment is detached.
     */
    fun showMinSumWithBonusesMsg(sum: Double) {
        activity?.let {
            BottomBaseDialog(it).apply {
                setMessage(getString(R.string.fragment_order_min_sum_with_gift, sum))
                setPositiveButton(android.R.string.ok)
                show()
            }
        }
    }

    /**
     * Tells the user the order is below the minimum; when ordering by phone is allowed, the alert
     * offers to call, otherwise it only states the minimum delivery sum.
     */
    fun showAlertMinSum(minSum: String) {
        val showAlert = ShowAlert(object : ShowAlert.AlertCallback {
            override fun onSuccess(mBoolean: Boolean) {
                // A confirmed call either asks for CALL_PHONE or, when already granted, dials the
                // first configured phone number directly; a missing activity is treated like a
                // missing permission.
                if (mBoolean) {
                    if (constants.isOrderBelowLimitAvailableToOrderWithPhone) {
                        val activity = activity
                        if (activity == null || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_PHONE)
                        } else {
                            with(Intent(Intent.ACTION_CALL, Uri.parse("tel:${constants.phones[0]}"))) {
                                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(this)
                            }
                        }
                    }
                }
            }
        })
        if (constants.isOrderBelowLimitAvailableToOrderWithPhone) {
            activity?.let {
                showAlert.showCustomAlert(it, getString(R.string.order_less_then) + minSum + " " + getString(R.string.currency) + getString(R.string.only_by_phone),
                    getString(R.string.call), getString(R.string.cancel))
            }
        } else {
            activity?.let {
                showAlert.showAlertOk(it, getString(R.string.min_delivery_sum) + " " + minSum + " " + getString(R.string.currency))
            }
        }
    }

    /**
     * Completes the call flow from showAlertMinSum: only a granted result for the phone request
     * code dials the first configured number; a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_PHONE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                with(Intent(Intent.ACTION_CALL, Uri.parse("tel:${constants.phones[0]}"))) {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                }
            }
        }
    }

    fun openOrderingFragment() {
        activity?.startActivity(Intent(activity, OrderingActivity::class.java))
    }

    /**
     * On OK the EventManager sends the positive-button event that this fragment handles in
     * onEventListening; cancel only closes the dialog.
     */
    fun showAuthDialog() {
        BottomBaseDialog(requireContext()).apply {
            setTitle(mAuthDialogTitle)
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(android.R.string.ok) { _, _ ->
                eventManager.sendPositiveButtonClickEvent()
            }
            show()
        }
    }

    /**
     * The isRegistered check avoids a second registration on every resume, which EventBus rejects;
     * the presenter then refreshes the product list.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        presenter.onProductsChanged()
    }

    /**
     * Order matters: animations are stopped, the presenter is unbound and EventBus is unregistered
     * so no callback reaches the destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // A sum animation still running would write to the unbound views.
        animDisposable.dispose()
        presenter.unbindView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the closed-spot description from Constants; the callback ignores the user's choice.
     */
    fun showOrderUnavailableMsg() {
        val showAlert = ShowAlert(object : ShowAlert.AlertCallback {
            override fun onSuccess(mBoolean: Boolean) {
            }
        })
        showAlert.showCustomAlert(requireActivity(), constants.closedSpotAlertDescription)
    }

    /**
     * Skipped when the view no longer exists.
     */
    fun showBasketIsEmptyMsg() {
        view?.let { showSnackBar(it, getString(R.string.basket_is_empty)) }
    }

    /**
     * Replaces the content of the additional-products slot with another factory-built fragment;
     * nothing happens when detached.
     */
    fun showAdditionalProducts() {
        activity?.run {
            BaseActivity.showFragment(
                this, FragmentFactory.getInstance().createFragment(35),
                mAdditionalPlace.id, null, false
            )
        }
    }


    /**
     * Uses the same slot as showAdditionalProducts, so whichever runs last decides what the slot
     * shows.
     */
    fun showSousProducts() {
        activity?.run {
            BaseActivity.showFragment(
                this,
                FragmentFactory.getInstance().createFragment(38), mAdditionalPlace.id, null, false
            )
        }
    }

    /**
     * The result returns through onActivityResult with REQUEST_CODE_CHANGE_PRODUCT.
     */
    fun showModifierChooser(product: Product) {
        startActivityForResult(
            ProductModifierActivity.newIntent(requireActivity(), product),
            REQUEST_CODE_CHANGE_PRODUCT
        )
    }

    /**
     * Animates the total and the discount from their last targets to the new ones; when the sum
     * has not changed the call returns early, so a discount change alone is not shown. Example:
     * lastSum 0.0 and sum 450.0 count the total up to 450.0 and then store 450.0 as the next
     * start.
     */
    private fun updateSumAndDiscount(sum: Double, discount: Double) {
        if (lastSum == sum) return
        val currencyString = activity?.getString(R.string.currency) ?: ""
        // Earlier animations are disposed first so two animations never write to the same text
        // view.
        animDisposable.dispose()
        animDisposable.add(AnimationManager.runSumAnimation(lastSum, sum)
        { mTotalSum.text = "${TextHelper.getInstance().formatDoubleToPriceString(it)} $currencyString" })
        animDisposable.add(AnimationManager.runSumAnimation(lastDiscount, discount)
        { mBonusesViewBonus.setAmount("${TextHelper.getInstance().formatDoubleToBonusesString(it)} $currencyString") })
        lastSum = sum
        lastDiscount = discount
    }

    fun showDiscounts(items: List<SystemDiscount>) {
        TODO()
    }

    fun hideDiscounts() {
        TODO()
    }

    /**
     * Recomputes every active sale from Constants.salesSystem against the basket: grouped category
     * discounts, gift products added per bought quantity, or a weekday gift once the sum passes a
     * limit. Results go into Constants and the gift block, and EventManager notifications make
     * other screens refresh.
     */
    fun showPromo() {
        var needSetGift = false
        val hasCurrentGiftProduct = constants.currentGiftProduct != null

        // Entries are rebuilt from scratch on every run, so sales that no longer qualify drop out.
        constants.promoCodeGifts.clear()

        var priceTotal = 0.0
        // idx is the sale's position in salesSystem and becomes its key in promoCodeGifts.
        constants.salesSystem.forEachIndexed { idx, sale ->
            val groupingEnabled = sale.type == 2 && sale.itemsCount == "1" && sale.itemsGiftCount == "1"

            if (!sale.isActive) return@forEachIndexed

            // Sales other than type 4 that list no gift products collect the basket products in
            // the sale's categories.
            if (sale.type != 4 && sale.availableGiftProductIds.isNullOrEmpty()) {
                val orderProducts = ArrayList<Product>()

                val statics = mutableMapOf<Product, Int>()
                sale.categoriesId!!.forEach { id ->
                    presenter.basketUseCase.productList.forEach { product ->
                        if (product.categoryId == id) orderProducts.add(product)
                    }
                }
                // Ascending price order means take(listSize) below picks the cheapest units.
                if (orderProducts.size > 1)
                    orderProducts.sortBy { product -> product.price }

                // Each product is expanded into one entry per unit, so a product with amount 3
                // appears three times in tempOrderProducts.
                val groupingProductSize = orderProducts.sumBy { product -> product.amount }
                val tempOrderProducts = ArrayList<Product>()
                orderProducts.forEach { product ->
                    (1..product.amount).forEach { _ ->
                        tempOrderProducts += product
                    }
                }

                // Skips the sale when there are fewer units than itemsCount; the stored promo gift
                // is cleared only if no earlier sale in this run has set one. Example: itemsCount
                // 3 with two units is skipped.
                if (!(orderProducts.isNotEmpty() && groupingProductSize % sale.itemsCount!!.toInt() == 0) &&
                    groupingProductSize < sale.itemsCount!!.toInt()) {
                    if (!needSetGift) {
                        hideGift()
                        constants.promoCodeGift = null
                    }
                    return@forEachIndexed
                }

                // Number of discounted units: with itemsCount 3, itemsGiftCount 1 and 7 units, 7 /
                // 3 * 1 = 2, so the two cheapest units are taken.
                val listSize = (groupingProductSize / (sale.itemsCount?.toInt() ?: 0)) * sale.itemsGiftCount!!.toInt()
                val removeProducts = if (groupingEnabled) tempOrderProducts else tempOrderProducts.take(listSize)
                val promoProducts = ArrayList<Product>()
                // Counts how often each product occurs among the chosen units, using Product
                // equality as the key.
                statics.putAll(removeProducts.groupingBy { it }.eachCount())
                // Collapses repeated units into one copy per distinct product whose amount is that
                // count, marked as discounted with the sale's discount id and percent; removing
                // the key keeps later repeats from adding another copy.
                removeProducts.forEach { product ->
                    if (statics.containsKey(product)) {
                        val count = statics.getOrDefault(product, 0)
                        val tempProduct = Product(product)
                        tempProduct.amount = count
                        tempProduct.promotionId = sale.discountId
                        tempProduct.discount = true
                        tempProduct.discountValue = (sale.discountPercent ?: 0).toDouble()
                        promoProducts.add(tempProduct)
                        statics.remove(product)
                    }
                }
                // Type 1 totals the prices of the chosen units, type 2 adds each unit's percentage
                // share onto the running priceTotal, type 3 totals the prices as type 1 does, and
                // other types give zero.
                when (sale.type) {
                    1 -> {
                        priceTotal = 0.0
                        removeProducts.forEach { product -> priceTotal += product.price }
                    }
                    2 -> removeProducts.forEach { product ->
                        priceTotal += product.price * sale.discountPercent!! / 100
                    }
                    3 -> {
                        // fails early when the sale has no discount percent
                        removeProducts.forEach { product -> product.price * sale.discountPercent!! }
                        priceTotal = 0.0
                        removeProducts.forEach { product -> priceTotal += product.price }
                    }
                    else -> priceTotal = 0.0
                }

                // The total is rounded to a whole number for the gift, e.g. two units at 150 with
                // 10 percent give 30.0 and "30".
                currentGift = Gift(sale, priceTotal.roundToInt().toString())

                // The last sale handled in this branch becomes the single promoCodeGift and is
                // shown; needSetGift stops later skipped sales from clearing it.
                constants.promoCodeGifts.put(idx, (currentGift to promoProducts))
                constants.promoCodeGift = currentGift
                showGift(currentGift)
                needSetGift = true
            } else if (sale.type == 1 && !sale.availableGiftProductIds.isNullOrEmpty()) {

                val allProducts = mutableListOf<Product>()
                // Gift products themselves are excluded so they do not count towards earning more
                // gifts.
                sale.categoriesId!!.forEach { cat ->
                    presenter.basketUseCase.productList.forEach { product ->
                        if (product.categoryId == cat && !sale.availableGiftProductIds!!.contains(product.id)) allProducts.add(product)
                    }
                }
                val allProductSize: Int = allProducts.sumBy { product -> product.amount }

                val tempList = mutableListOf<Product>()
                allProducts.forEach { product ->
                    (1..product.amount).forEach { _ ->
                        tempList += product
                    }
                }

                // Here a total equal to itemsCount also counts as too few; in that case the
                // existing gift products are removed from the basket once each and the sale is
                // skipped.
                if (!(allProducts.isNotEmpty() && allProductSize % sale.itemsCount!!.toInt() == 0) &&
                    allProductSize <= sale.itemsCount!!.toInt()) {
                    constants.giftProducts.forEach { presenter.basketUseCase.removeOnceProduct(it) }
                    return@forEachIndexed
                }

                // With itemsCount 2, itemsGiftCount 1 and 5 counted units, 5 / 2 * 1 = 2 gift
                // units are due.
                val listSize = (allProductSize / sale.itemsCount!!.toInt()) * sale.itemsGiftCount!!.toInt()

                val tempCount = constants.giftProducts.sumBy { count -> count.amount }

                // When fewer gift units are held than are due, the first listed gift product is
                // looked up in the full catalogue; otherwise the first gift already held is
                // reused. Either way it is taken out of giftProducts and the basket, given a new
                // amount, locked against changes, marked discounted and added back.
                if (tempCount < listSize && listSize > 0) {
                    val giftProduct = findProduct(sale.availableGiftProductIds!!.first())
                    if (constants.giftProducts.contains(giftProduct)){
                        constants.giftProducts.remove(giftProduct)
                        presenter.basketUseCase.removeOnceProduct(giftProduct)
                    }
                    giftProduct!!.amount = listSize - 1
                    giftProduct.changeable = false
                    giftProduct.discount = true
                    constants.giftProducts.add(giftProduct)
                    presenter.basketUseCase.addProduct(giftProduct, false)
                } else {
                    val giftProduct: Product = constants.giftProducts.first()
                    if (constants.giftProducts.contains(giftProduct)){
                        constants.giftProducts.remove(giftProduct)
                        presenter.basketUseCase.removeOnceProduct(giftProduct)
                    }
                    giftProduct.amount = listSize - 1
                    giftProduct.changeable = false
                    giftProduct.discount = true
                    constants.giftProducts.add(giftProduct)
                    presenter.basketUseCase.addProduct(giftProduct, false)
                }

                // The gift is stored with type 4 and the due count; the first entry of
                // promoCodeGifts becomes the current gift, which may belong to an earlier sale.
                if (constants.giftProducts.isNotEmpty()) {
                    currentGift = Gift(sale, listSize.toString(), 4)
                    constants.promoCodeGifts.put(idx, (currentGift to constants.giftProducts))
                    constants.promoCodeGift = constants.promoCodeGifts.values.first().first
                    showGift(constants.promoCodeGifts.values.first().first)
                }
                eventManager.notifyThatProductAdded()
                eventManager.notifyTotalSumHasChanged()
            } else {
                // Remaining sales: a type 1 sale with a positive sum limit gives a random gift
                // product once the basket sum reaches the limit on an active weekday.
                val priceLimit = sale.sumLimit
                if (sale.type == 1 && priceLimit != null && priceLimit > 0) {
                    val giftDays = dayFormatted(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
                    val isActive = isGiftAvailable(giftDays)

                    // Example: with a limit of 1000, a basket sum of 1000 qualifies and 999 does
                    // not.
                    if (priceLimit.toDouble() <= presenter.sum && isActive) {
                        val availableGiftProductId = sale.availableGiftProductIds!!.random()
                        val gift = Gift(sale, availableGiftProductId, 1)
                        // The returns inside this loop leave showPromo itself, not just this sale,
                        // so later sales and the final empty-basket check are skipped once the
                        // gift product is found.
                        for (product in presenter.getmProductListSingleton().allProducts) {
                            if (availableGiftProductId == product.id) {
                                // Only the first qualifying run adds the gift product, opens the
                                // share dialog and stores it as currentGiftProduct; later runs
                                // only show the stored gift again.
                                if (!hasCurrentGiftProduct) {
                                    product.changeable = false
                                    constants.promoCodeGift = gift
                                    constants.currentGiftProduct = product
                                    presenter.basketUseCase.addProduct(product, false)

                                    showGift(gift)
                                    showShareGiftMsg(gift, Product(product))
                                    eventManager.notifyThatProductAdded()
                                    eventManager.notifyTotalSumHasChanged()
                                    return
                                }
                                constants.promoCodeGift?.run { showGift(this) }
                                return
                            }
                        }
                        // Reached only when the chosen id matches no catalogue product: the gift
                        // is still stored, but no product is added.
                        constants.promoCodeGift = gift
                        return@forEachIndexed
                    }

                    // Below the limit or on an inactive day: a gift product that left the basket
                    // is added back when the day is active, otherwise it is removed once and the
                    // gift state is cleared.
                    if (hasCurrentGiftProduct && !presenter.basketUseCase.productList.contains(constants.currentGiftProduct) && isActive) {
                        presenter.basketUseCase.addProduct(constants.currentGiftProduct, false)

                        constants.promoCodeGift?.run { showGift(this) }
                        eventManager.notifyThatProductAdded()
                        eventManager.notifyTotalSumHasChanged()
                    } else if (hasCurrentGiftProduct) {
                        presenter.basketUseCase.removeOnceProduct(constants.currentGiftProduct)
                        hideGift()
                        eventManager.notifyThatProductAdded()
                        eventManager.notifyTotalSumHasChanged()
                        constants.currentGiftProduct = null
                        constants.promoCodeGift = null
                    }
                } else {
                    hideGift()
                    eventManager.notifyThatProductAdded()
                    eventManager.notifyTotalSumHasChanged()
                    constants.currentGiftProduct = null
                    constants.promoCodeGift = null
                }
            }
        }

        // An empty basket always ends without a promo gift.
        if (presenter.basketUseCase.amount == 0) {
            hideGift()
            constants.promoCodeGift = null
        }
    }

    /**
     * Applies the first-order gift while no first order has been created: it stores, shows and
     * adds the gift product once the basket price without discount reaches the order limit, and
     * undoes this when the price drops below. The price is truncated first, so a limit of 500 is
     * not reached by 499.9.
     */
    fun firstOrderGift() {
        val sale = constants.saleFirstOrder
        if (!sale.available || sale.orderLimit <= 0 || presenter.preferencesManager.isFirstOrderCreated) return
        when {
            (sale.orderLimit <= presenter.basketUseCase.productsPriceWithOutDiscount.toInt()) -> {
                // Prevents a second copy of the gift product on repeated calls.
                if (giftIsAlreadyAdded()) return

                constants.firstOrderGift = sale
                showGift(sale)
                addGiftProduct()
            }
            else -> {
                // The gift product is removed only when a first-order gift was stored before.
                if (constants.firstOrderGift != null) removeGiftProduct()
                constants.firstOrderGift = null
                hideGift()
            }
        }
    }

    /**
     * Adds the catalogue product whose id equals the first-order gift's parameter, unchanged by
     * addProduct's second argument.
     */
    private fun addGiftProduct() {
        presenter.basketUseCase.addProduct(findProduct(constants.firstOrderGift?.parameter ?: ""), false)
    }

    /**
     * True when the basket already holds the catalogue product named by the first-order gift's
     * parameter.
     */
    private fun giftIsAlreadyAdded(): Boolean {
        return presenter.basketUseCase.productList.contains(findProduct(constants.firstOrderGift?.parameter ?: ""))
    }

    private fun removeGiftProduct() {
        presenter.basketUseCase.removeProduct(findProduct(constants.firstOrderGift?.parameter ?: ""))
    }

    /**
     * Linear search over all catalogue products; returns the first whose id matches, or null when
     * none does.
     */
    private fun findProduct(id: String): Product? {
        presenter.getmProductListSingleton().allProducts.forEach { product ->
            if (id == product.id) return product
        }
        return null
    }

    // Calendar day of week (Sunday = 1) to a Monday-based index
    private fun dayFormatted(day: Int): Int {
        // Examples: Sunday 1 gives (1 + 5) % 7 = 6, Monday 2 gives 0, Saturday 7 gives 5.
        return ((day + 5).rem(7))
    }

    /**
     * Uses the active-days list of the first type 4 sale: any entry other than "0" counts as
     * active; no such sale, no list or an index out of range gives false.
     */
    private fun isGiftAvailable(day: Int): Boolean =
        constants.salesSystem.firstOrNull { 4 == it.type }?.activeDays?.getOrNull(day)?.let { it != "0" } ?: false

    override fun inject() {}

    /**
     * Removes each held gift product from the basket once, announces the change and clears the
     * stored gift product and promo gift.
     */
    private fun removeAllSales() {
        constants.giftProducts.forEach { presenter.basketUseCase.removeOnceProduct(it) }
        eventManager.notifyThatProductAdded()
        eventManager.notifyTotalSumHasChanged()
        constants.currentGiftProduct = null
        constants.promoCodeGift = null
    }

    /**
     * Sales are undone before the fragment detaches, so gift products added here leave the basket
     * whenever this screen goes away.
     */
    override fun onDetach() {
        removeAllSales()
        super.onDetach()
    }
}
