/*
 * Runs the card payment interface against the test backend. An order created with the loaded
 * settings comes back with its amount, a numeric currency code and a payment URL ending in its id.
 * A status check reports paid only once the backend says so. Both tests load settings before
 * taking the interface from Kodein.
 */
package com.galmevio.shifu.epayments

import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.await
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.tiptoppay.TipTopPayInterface
import com.galmevio.shifu.epayments.tiptoppay.entities.CheckStatusBody
import com.galmevio.shifu.epayments.tiptoppay.entities.CreateOrderBody
import com.galmevio.shifu.loadSettings
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipTopPayTest {

    @Test
    fun ordersAndStatusesGoWithTheSettingsCredentials() {
        loadSettings()
        val tipTopPay: TipTopPayInterface = KodeinX.kodein.instance()
        val order = await(tipTopPay.createOrder(CreateOrderBody(1250.0, "KZT", "Order 7", "a@b.kz", false, false, "inv-7")))
        assertTrue(order.success)
        assertEquals(1250.0, order.model.amount, 0.0)
        assertEquals(398, order.model.currencyCode)
        assertTrue(order.model.url.endsWith("tiptoppay/pay/" + order.model.id))

        // The backend has no paid flag yet, so the first check fails, and setting billing/paid
        // turns the same call into a success.
        assertFalse(await(tipTopPay.checkStatus(CheckStatusBody("inv-7"))).success)
        TestBackend.put("billing/paid", "true")
        assertTrue(await(tipTopPay.checkStatus(CheckStatusBody("inv-7"))).success)
    }

    @Test(expected = retrofit2.HttpException::class)
    fun wrongCredentialsAreRefused() {
        loadSettings()
        // The password changes only in the backend, after the settings were loaded, so the
        // client's credentials no longer match and the create call fails with an HTTP error.
        TestBackend.put("settings/cardPaymentSystem/tipTopPay/password", "\"changed\"")
        val tipTopPay: TipTopPayInterface = KodeinX.kodein.instance()
        await(tipTopPay.createOrder(CreateOrderBody(10.0, "KZT", "", "", false, false, "inv-8")))
    }
}
