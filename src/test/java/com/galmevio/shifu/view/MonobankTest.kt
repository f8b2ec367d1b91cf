/*
 * Runs MonobankActivity under Robolectric from the intent that newIntent builds, and checks the
 * status it returns in EXTRA_PAYMENT_STATUS. The first test opens the invoice page, checks the
 * stored invoice, lets the bank answer processing across a restart without a second polling chain,
 * and ends with success once the backend marks it paid. The second ends a payment by cancel and by
 * a zero sum, and expects an intent without arguments to fail setup.
 */
package com.galmevio.shifu.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.epayments.monobank.MonobankActivity
import com.galmevio.shifu.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A Monobank payment from its start, newIntent. */
@RunWith(RobolectricTestRunner::class)
class MonobankTest {

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Sets up the activity for the given sum on the Monobank system mono-s2 with reference
     * order-7.
     */
    private fun start(sum: Double): ActivityController<MonobankActivity> = Robolectric.buildActivity(MonobankActivity::class.java,
            MonobankActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), sum,
                    CardPaymentSystem.Monobank("mono-s2"), "order-7")).setup()

    /**
     * Every ending, cancel and error included, is expected to finish with RESULT_OK and carry the
     * outcome in the status extra.
     */
    private fun status(activity: Activity): String {
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getStringExtra(MonobankActivity.EXTRA_PAYMENT_STATUS)!!
    }

    @Test
    fun anInvoiceIsPaidOnItsPageAndItsStatusEndsThePayment() {
        val controller = start(128.14)
        val activity = controller.get()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity.data!!
        val invoiceId = page.lastPathSegment!!
        // The sum is stored in hundredths, so 128.14 becomes 12814.
        assertEquals("12814", TestBackend.get("monobank/invoices/$invoiceId/amount"))
        assertEquals("\"order-7\"", TestBackend.get("monobank/invoices/$invoiceId/reference"))

        // The bank says "processing" for a few polls: the polling goes on and no new chain starts.
        TestBackend.put("monobank/invoices/$invoiceId/status", "\"processing\"")
        val pollingChains = java.util.concurrent.atomic.AtomicInteger()
        // Counts each assembled ObservableInterval, so a polling chain started again on resume
        // would raise the count.
        RxJavaPlugins.setOnObservableAssembly { if (it.javaClass.simpleName == "ObservableInterval") pollingChains.incrementAndGet(); it }
        try {
            controller.pause().stop().restart().start().resume()
            // After the restart the count must stay unchanged through four seconds of processing
            // answers; then billing/paid ends the payment within 15 seconds.
            val started = pollingChains.get()
            val end = System.currentTimeMillis() + 4_000
            waitUntil { System.currentTimeMillis() > end }
            assertEquals(started, pollingChains.get())
            TestBackend.put("billing/paid", "true")
            waitUntil(15_000) { activity.isFinishing }
        } finally {
            // The assembly hook is global to RxJava, so it is cleared even when an assertion
            // fails.
            RxJavaPlugins.setOnObservableAssembly(null)
        }
        assertEquals(MonobankActivity.STATUS_SUCCESS, status(activity))
    }

    @Test
    fun cancelAndAFailedRequestEndThePaymentAndAMissingArgumentRefusesToStart() {
        val cancelled = start(10.0).get()
        shadowOf(Looper.getMainLooper()).idle()
        cancelled.findViewById<android.view.View>(R.id.activity_unipay_btn_cancel).performClick()
        assertEquals(MonobankActivity.STATUS_CANCEL, status(cancelled))

        // A zero sum ends with the error status.
        assertEquals(MonobankActivity.STATUS_ERROR, status(start(0.0).get()))

        // An intent without the arguments must throw IllegalArgumentException during setup, which
        // runCatching captures.
        val missing = runCatching { Robolectric.buildActivity(MonobankActivity::class.java, Intent()).setup() }
        assertTrue(missing.exceptionOrNull() is IllegalArgumentException)
    }
}
