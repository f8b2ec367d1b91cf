/*
 * Starts MainActivity against a freshly reset test backend and checks where the start ends. It
 * reaches the menu of the user's city and spot with both push services registered. It stops with a
 * splash message when the app is blocked, the user is blacklisted or no spot is active. It shows
 * an update dialog when the backend reports a newer version. When a read or write fails during
 * start, the test expects an empty list back from unhandledRxErrors.
 */
package com.galmevio.shifu.view

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.launchToMenu
import com.galmevio.shifu.texts
import com.galmevio.shifu.unhandledRxErrors
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** From the launcher through the version check and the catalogue load to the menu. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun launcherShowsTheMenuOfTheCityAndSpot() {
        val texts = launchToMenu().window.decorView.texts()
        // The menu shows the city, the spot, a category with its products and prices, and product
        // names as the catalogue stores them.
        assertTrue(texts.containsAll(listOf("Kyiv", "Khreshchatyk", "Rolls", "Philadelphia", "320 UAH", "California", "240 UAH", "Кола")))
        // Start sets the OneSignal app id and subscribes the city and brand topics.
        assertEquals("shifu-onesignal", OneSignal.getAppId())
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(listOf("/topics/city_c1", "/topics/brand_b1")))
    }

    @Test
    fun aFailedLanguagesReadOrAwardWriteIsOnlyLogged() {
        val preferences = KodeinX.kodein.instance<IPreferencesManager>()
        // Lviv without an active spot keeps the splash up while the languages read fails.
        TestBackend.put("languages", "null")
        TestBackend.put("settings/brands/1/deliveryTerminals/0/isActive", "false")
        preferences.userCityName = "Lviv"
        // The test expects nothing back from unhandledRxErrors, in line with the failed read being
        // only logged.
        assertEquals(listOf<Throwable>(), unhandledRxErrors(1, { it is NoSuchElementException }) {
            assertEquals("No spot takes orders in your city now.", splashMessage())
        })

        TestBackend.reset()
        TestBackend.put("settings/app/awardsEnable", "true")
        // Award paths that take no writes, and a medal due for the user's first order.
        TestBackend.put("awards", """{"info":{"availableAwards":[{"id":"a1","ordersCount":1,"medals":3}]},"users":[],"receivedMedals":[]}""")
        preferences.setUser(User().apply { phone = "380501234567" })
        // The same check wraps a full start with a signed-in user, where writes to the award paths
        // fail.
        assertEquals(listOf<Throwable>(), unhandledRxErrors(2, { it is retrofit2.HttpException }) { launchToMenu() })
    }

    private fun splashMessage(): String {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // lateinit lets the lambda assign the view on each poll, and the value is read after
        // waitUntil returns.
        lateinit var message: TextView
        waitUntil {
            message = activity.findViewById(R.id.splash_message)
            message.text.isNotEmpty()
        }
        return message.text.toString()
    }

    @Test
    fun blockedAppAndBlacklistedUserStopAtTheSplash() {
        TestBackend.put("appVersion/blockApp", "true")
        assertEquals("The app is not available now.", splashMessage())

        // The reset drops the blockApp flag, so the second start gets past it to the check on the
        // blacklisted number.
        TestBackend.reset()
        KodeinX.kodein.instance<IPreferencesManager>().setUser(User().apply { phone = "380509999999" })
        assertEquals("Your account is blocked. Please call us.", splashMessage())
    }

    @Test
    fun newerVersionAsksToUpdate() {
        // A version above the app's own makes the start show the update dialog.
        TestBackend.put("appVersion/android", "\"1.4\"")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.window!!.decorView.texts().contains("A new version is out"))
    }
}
