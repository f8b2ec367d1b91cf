/*
 * confirm picks one of three checkout paths. A Monobank payment runs in a separate activity and
 * returns through onActivityResult. A TipTopPay payment creates a remote order and opens its page,
 * and onStart checks the status once the user is back. Cash posts at once. Every successful path
 * ends in post, which sends the order to the repository and then, if enabled, to the order server;
 * showAccepted then saves the review link, schedules the reminder and shows the accepted screen.
 * All requests share one disposable, which onDestroy clears.
 */
package com.galmevio.shifu.view.activity.impl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.apiIThinkers.iThinkersInterface.IThinkersAPI
import com.galmevio.shifu.data.net.api.apiIThinkers.pojo.AddOrderBody
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.epayments.monobank.MonobankActivity
import com.galmevio.shifu.epayments.tiptoppay.TipTopPayInterface
import com.galmevio.shifu.epayments.tiptoppay.entities.CheckStatusBody
import com.galmevio.shifu.epayments.tiptoppay.entities.CreateOrderBody
import com.galmevio.shifu.notification.notification.Alarms
import com.galmevio.shifu.presenter.impl.OrdersBasketPresenter
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.fragment.impl.OrderAcceptedFragment
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.view.utils.constants.PaymentMethods
import com.galmevio.shifu.view.utils.constants.PaymentTypes
import com.github.salomonbrys.kodein.instance
import io.reactivex.Single

/**
 * Checkout: the basket and the signed-in user become an order (pick-up at the selected spot or
 * delivery to an address, cash or card, a comment). A card payment goes through Monobank or TipTopPay
 * first; orderId is the order's one number, shown, sent to the order server and paid under.
 */
class OrderingActivity : BaseActivity() {
    private val constants: Constants = KodeinX.kodein.instance()
    private val basketPresenter: OrdersBasketPresenter = KodeinX.kodein.instance()
    private val disposable = RxCompositeDisposable()
    /**
     * Fixed for this instance as the creation time in milliseconds. A recreated activity gets a
     * new number. The Monobank reference, the TipTopPay order, the review reminder and the
     * accepted screen all use it.
     */
    private val orderId = System.currentTimeMillis().toString()

    /**
     * Because this is a getter, each access reads the current payment system; it is non-null only
     * when that system's type is Monobank.
     */
    private val monobank: CardPaymentSystem.Monobank?
        get() = constants.cardPaymentSystem.takeIf { CardPaymentSystem.getPaymentType(it) == PaymentTypes.MONOBANK }?.monobank
    private val tipTopPay: Boolean get() = CardPaymentSystem.getPaymentType(constants.cardPaymentSystem) == PaymentTypes.TIPTOPPAY
    /** The TipTopPay invoice whose page is open: its status is checked when the user is back. */
    private var tipTopPayInvoice: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordering)
        findViewById<TextView>(R.id.ordering_sum).text = getString(R.string.ordering_sum,
                TextHelper.getInstance().formatDoubleToPriceString(basketPresenter.sum), getString(R.string.currency))
        findViewById<TextView>(R.id.ordering_spot).text = constants.selectedDeliveryTerminal?.name
        // The card option is hidden when neither Monobank nor TipTopPay is configured, which
        // leaves cash.
        findViewById<View>(R.id.ordering_card).visibility = if (monobank != null || tipTopPay) View.VISIBLE else View.GONE
        findViewById<RadioButton>(R.id.ordering_delivery).setOnCheckedChangeListener { _, delivery ->
            findViewById<View>(R.id.ordering_address).visibility = if (delivery) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.ordering_confirm).setOnClickListener { confirm() }
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs on first launch, when nothing is pending. The invoice is cleared
        // before the request, so a later onStart cannot check the same payment again.
        val invoiceId = tipTopPayInvoice ?: return
        tipTopPayInvoice = null
        // A successful status posts the order as paid; otherwise the service's message is shown
        // and nothing is posted.
        disposable.add(KodeinX.kodein.instance<TipTopPayInterface>().checkStatus(CheckStatusBody(invoiceId))
                .subscribe({ if (it.success) post(orderData(paid = true)) else showPaymentStatus(it.message) }, { failed(it) }))
    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    private fun field(id: Int) = findViewById<EditText>(id).text.toString()

    /**
     * Built fresh from the form each time, so a paid order carries the fields as they are when
     * payment finishes.
     */
    private fun orderData(paid: Boolean) = PostOrderData().apply {
        user = KodeinX.kodein.instance<IPreferencesManager>().user
        payMethod = if (findViewById<RadioButton>(R.id.ordering_card).isChecked) PaymentMethods.CARD else PaymentMethods.CASH
        money = basketPresenter.sum
        isDelivery = findViewById<RadioButton>(R.id.ordering_delivery).isChecked
        if (isDelivery) address = PostOrderData.Address(constants.city?.name, field(R.id.ordering_street), field(R.id.ordering_home))
        date = System.currentTimeMillis()
        products = ArrayList(basketPresenter.purchases)
        // Falls back to the first active spot when none is selected, and to null when that list is
        // empty too.
        deliveryTerminal = constants.selectedDeliveryTerminal ?: constants.activeDeliveryTerminals.firstOrNull()
        city = constants.city?.name
        comment = field(R.id.ordering_comment)
        payState = paid
        currency = getString(R.string.currency_code)
    }

    private fun confirm() {
        // A delivery needs both a street and a house. isBlank also rejects whitespace-only text
        // such as "  ", and the toast ends confirm.
        if (findViewById<RadioButton>(R.id.ordering_delivery).isChecked && (field(R.id.ordering_street).isBlank() || field(R.id.ordering_home).isBlank()))
            return Toast.makeText(this, R.string.ordering_address_empty, Toast.LENGTH_LONG).show()
        // Copied into a local so the check below can smart-cast it. Monobank wins when both
        // systems could apply, and an unchecked card option means cash.
        val monobank = monobank
        val card = findViewById<RadioButton>(R.id.ordering_card).isChecked
        if (card && monobank != null) {
            startActivityForResult(MonobankActivity.newIntent(this, basketPresenter.sum, monobank, orderId), REQUEST_PAYMENT)
        } else if (card && tipTopPay) payWithTipTopPay()
        else post(orderData(paid = false))
    }

    /** Opens TipTopPay's payment page for the order, in a Custom Tab as Monobank's. */
    private fun payWithTipTopPay() {
        val email = KodeinX.kodein.instance<IPreferencesManager>().user.email.orEmpty()
        disposable.add(KodeinX.kodein.instance<TipTopPayInterface>().createOrder(CreateOrderBody(basketPresenter.sum,
                getString(R.string.currency_code), getString(R.string.ordering_message, orderId), email, false, false, orderId))
                .subscribe({ response ->
                    if (!response.success) return@subscribe showPaymentStatus(response.message)
                    // The status check in onStart looks the payment up by this order number, not
                    // by anything from the response.
                    tipTopPayInvoice = orderId
                    // Opening the Custom Tab stops this activity, so coming back runs onStart and
                    // the status check.
                    CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(response.model.url))
                }, { failed(it) }))
    }

    /**
     * A null status is formatted as the text null, as happens when the payment screen returns no
     * data.
     */
    private fun showPaymentStatus(status: Any?) = Toast.makeText(this, getString(R.string.payment_status, status), Toast.LENGTH_LONG).show()

    private fun failed(error: Throwable) {
        AppLogger.e(error)
        Toast.makeText(this, R.string.ordering_failed, Toast.LENGTH_LONG).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PAYMENT) return
        val status = data?.getStringExtra(MonobankActivity.EXTRA_PAYMENT_STATUS)
        // Only the success status posts the order; a cancelled or failed payment, or no result
        // intent at all, shows the status and keeps the user here.
        if (status == MonobankActivity.STATUS_SUCCESS) post(orderData(paid = true))
        else showPaymentStatus(status)
    }

    /** Posts the order, and to the order server too when the settings say so; then shows it accepted. */
    private fun post(order: PostOrderData) {
        val repository: IDataRepository = KodeinX.kodein.instance()
        val app = constants.settings?.app
        // When useServerForSendOrders is not true, including when settings are missing, this is an
        // immediate Unit. Otherwise the reserve-server order becomes the body for addOrder, and
        // app is known non-null in that branch.
        val orderServer = if (app?.useServerForSendOrders != true) Single.just(Unit) else
            repository.createOrderForReserveServer(order).flatMap { posOrder ->
                KodeinX.kodein.instance<IThinkersAPI>().addOrder(AddOrderBody.create(posOrder, constants.settings?.apiSettings ?: ApiSettings(),
                        order.deliveryTerminal?.telegramSettings, getString(R.string.ordering_message, orderId), constants.cardPaymentSystem,
                        order.payMethod, app.sendOrderEmail, app.iikoNotification, null, app.notSendStatusesToTelegram))
            }
        // The order-server call is subscribed only after postOrder succeeds, and postOrder's
        // response is kept. A failure in either step goes to failed, even when the main post has
        // already gone through.
        disposable.add(repository.postOrder(order)
                .flatMap { response -> orderServer.map { response } }
                .subscribe({ showAccepted(it) }, { failed(it) }))
    }

    private fun showAccepted(response: PostOrderResponse) {
        KodeinX.kodein.instance<IPreferencesManager>().reviewLink = response.postOrderData.deliveryTerminal?.googleReviewUrl ?: ""
        Alarms.scheduleOrderReview(this, orderId)
        // No back-stack entry is added, so back leaves the activity instead of removing this
        // screen.
        showFragment(this, OrderAcceptedFragment.newInstance(orderId), R.id.ordering_container, null, false)
    }

    companion object {
        private const val REQUEST_PAYMENT = 1
    }
}
