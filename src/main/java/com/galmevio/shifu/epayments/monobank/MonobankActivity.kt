/*
 * Runs one Monobank card payment for an order and hands the outcome back to the caller as a status
 * string. It is launched with a sum, the Monobank settings and an order id. On first creation it
 * creates an invoice through the injected API and opens the returned payment page in a Custom Tab.
 * When the user comes back, onStart finds the stored invoiceId and polls the invoice status. It
 * then finishes with that status. The sum, settings, order id and invoiceId are saved across
 * recreation, so a restored activity polls instead of creating a second invoice.
 */
package com.galmevio.shifu.epayments.monobank

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import butterknife.ButterKnife
import butterknife.OnClick

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.monobank.entities.CreateInvoiceBody
import com.galmevio.shifu.epayments.monobank.entities.CreateInvoiceResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class MonobankActivity : AppCompatActivity() {

    /**
     * Resolved from the KodeinX container when the activity object is constructed, before onCreate
     * runs.
     */
    private val api: MonobankInterface = KodeinX.kodein.instance<MonobankInterface>()
    /**
     * Bank token taken from the Monobank settings in onCreate, before any request is made; an
     * absent token becomes an empty string.
     */
    private lateinit var auth: String

    private var monobank: CardPaymentSystem.Monobank? = null
    /**
     * -1.0 marks "no sum supplied" and is rejected by the require in onCreate.
     */
    private var sum: Double = -1.0
    private var orderId: String? = null
    /**
     * Stays null until an invoice is created; whether it is set decides if onCreate starts
     * checkout and if onStart polls.
     */
    private var invoiceId: String? = null

    private var progressDialog: ProgressDialog? = null

    private val disposable = RxCompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unipay)

        (savedInstanceState ?: intent.extras)?.let {
            // Saved state is read in preference to the intent extras, so a recreated activity
            // keeps its invoiceId; a bundle without the sum key yields 0.0, so -1.0 survives only
            // when there is no bundle at all.
            sum = it.getDouble(SUM)
            monobank = it.getParcelable(MONOBANK)
            orderId = it.getString(ORDER_ID)
            invoiceId = it.getString(INVOICE_ID)
        }

        // Throws IllegalArgumentException, ending the launch, when the settings, the sum or the
        // order id is absent.
        require(monobank != null && sum != -1.0 && orderId != null)

        // Binds the @OnClick cancel handler below to the layout's button.
        ButterKnife.bind(this)

        auth = monobank?.token ?: ""

        // Checkout only starts when no invoice exists yet, so restoring after the Custom Tab does
        // not create a second invoice.
        if (invoiceId == null) {
            beginCheckout()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putParcelable(MONOBANK, monobank)
            putDouble(SUM, sum)
            putString(ORDER_ID, orderId)
            putString(INVOICE_ID, invoiceId)
        }
    }

    override fun onStart() {
        super.onStart()
        // On first launch invoiceId is null and nothing happens; after returning from the payment
        // page it is set and polling starts.
        invoiceId?.let { checkStatus(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops every pending request and polling chain still held by the container.
        disposable.dispose()
    }

    @OnClick(R.id.activity_unipay_btn_cancel)
    fun onBtnCancelClick() {
        returnStatusAndFinish(STATUS_CANCEL)
    }

    /**
     * Shows the progress dialog and creates the invoice. Success opens the payment page, and any
     * failure ends the activity with STATUS_ERROR.
     */
    private fun beginCheckout() {
        showProgress()
        // The amount is the sum times 100, rounded to the nearest minor unit; a sum of 128.14 is
        // sent as 12814.
        disposable.add(
                api.createInvoice(
                        auth = auth,
                        body = CreateInvoiceBody(
                                // amount is sent in minor currency units
                                amount = (sum * 100).roundToInt(),
                                merchantPaymInfo = CreateInvoiceBody.MerchantPaymInfo(reference = orderId)
                        )
                )
                        .subscribe(
                                { showCustomTab(it) },
                                {
                                    AppLogger.e(it)
                                    AppLogger.toCrashlytics(it)
                                    returnStatusAndFinish(STATUS_ERROR)
                                }
                        )
        )
    }

    private fun showCustomTab(response: CreateInvoiceResponse) {
        CustomTabsIntent.Builder()
                .build().apply {
                    // The id is stored before the page opens, so the onStart that runs on return
                    // sees it and begins polling.
                    invoiceId = response.invoiceId
                    launchUrl(this@MonobankActivity, Uri.parse(response.pageUrl))
                }
    }

    // Polls the invoice status until it is no longer "processing"
    private fun checkStatus(invoiceId: String) {
        // Built once and resubscribed on every tick, emitting only the status string of the
        // response.
        val checkStatusRequest = api.checkStatus(auth, invoiceId).map { it.status }

        // Every 500 ms a tick issues a status request on the io scheduler. If no result arrives
        // within 10 seconds, the chain errors. Each result reaches the main thread 2 seconds late.
        // "processing" waits for the next tick, and any other status ends the activity with that
        // status.
        disposable.add(
                Observable.interval(
                        500,
                        TimeUnit.MILLISECONDS
                )
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            checkStatusRequest.toObservable()
                        }
                        .timeout(10, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .delay(2, TimeUnit.SECONDS)
                        .subscribe({ status ->
                            if (status != STATUS_PROCESSING) {
                                // Disposing the container stops this interval and every other
                                // chain before the activity finishes.
                                disposable.dispose()
                                returnStatusAndFinish(status)
                            }
                        }, {
                            // Reached on a request failure or on the 10-second timeout.
                            AppLogger.e(it)
                            AppLogger.toCrashlytics(it)
                            returnStatusAndFinish(STATUS_ERROR)
                        })
        )
    }

    private fun showProgress() {
        // Only one dialog is ever created; repeated calls while one exists do nothing.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setTitle(R.string.please_wait)
                setMessage(getString(R.string.loadings))
                setCancelable(true)
                show()
            }
        }
    }

    private fun hideProgress() {
        // Clearing the reference lets a later showProgress create a fresh dialog.
        progressDialog?.cancel()
        progressDialog = null
    }

    private fun returnStatusAndFinish(status: String) {
        val intent = Intent().apply {
            putExtra(EXTRA_PAYMENT_STATUS, status)
        }
        // The result code is always RESULT_OK; the caller must read EXTRA_PAYMENT_STATUS to learn
        // the outcome.
        setResult(Activity.RESULT_OK, intent)
        hideProgress()
        finish()
    }

    companion object {

        /**
         * Statuses the server may report; STATUS_ERROR and STATUS_CANCEL are produced by this
         * activity itself.
         */
        const val STATUS_FAILURE = "failure"
        const val STATUS_PROCESSING = "processing"
        const val STATUS_CREATED = "created"
        const val STATUS_EXPIRED = "expired"
        const val STATUS_SUCCESS = "success"
        const val STATUS_HOLD = "hold"
        const val STATUS_REVERSED = "reversed"
        const val STATUS_ERROR = "DECLINED"
        const val STATUS_CANCEL = "CANCELED"

        /**
         * Keys shared by newIntent, onCreate and onSaveInstanceState.
         */
        private const val SUM = "sum"
        private const val MONOBANK = "monobank"
        private const val ORDER_ID = "order_id"
        private const val INVOICE_ID = "invoice_id"

        const val EXTRA_PAYMENT_STATUS = "status"

        /**
         * Builds the launch intent with the three values onCreate requires; it carries no invoice
         * id, so the activity always begins a new checkout.
         */
        fun newIntent(context: Context, sum: Double, monobank: CardPaymentSystem.Monobank, orderId: String): Intent {
            return Intent(context, MonobankActivity::class.java).apply {
                putExtra(SUM, sum)
                putExtra(MONOBANK, monobank)
                putExtra(ORDER_ID, orderId)
            }
        }
    }
}
