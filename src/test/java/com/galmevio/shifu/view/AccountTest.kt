/*
 * Covers the settings screen, the profile screen and phone sign-in, checking their effect on
 * preferences, the test backend and the intents they start. openSettings resets the backend, signs
 * in the seeded user and walks from the menu to the settings. click idles the main looper after
 * each tap so that posted work runs before the started intent is read. The night mode default is
 * restored after each test because the dark mode switch changes it for the whole process.
 */
package com.galmevio.shifu.view

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.launchToMenu
import com.galmevio.shifu.loadSettings
import com.galmevio.shifu.texts
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.PushNotificationActivity
import com.galmevio.shifu.view.activity.impl.RegistrationActivity
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.view.fragment.impl.SettingsFragment
import com.galmevio.shifu.view.fragment.impl.UserProfileFragment
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings, the profile and sign-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val preferences: IPreferencesManager get() = KodeinX.kodein.instance()

    /**
     * The default night mode outlives the activity, so without this reset later tests would start
     * dark.
     */
    @After
    fun tearDown() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /** The seeded user signed in, the menu, then the settings opened from it. */
    private fun openSettings(): MainActivity {
        TestBackend.reset()
        preferences.setUser(User().apply { phone = "380501234567" })
        preferences.userCityName = "Kyiv"
        val activity = launchToMenu()
        // Any dialog the menu opened is dismissed before the settings button is clicked.
        ShadowDialog.getLatestDialog()?.dismiss()
        activity.findViewById<TextView>(R.id.btn_settings).performClick()
        awaitScreen<SettingsFragment>(activity)
        return activity
    }

    private inline fun <reified T : Fragment> awaitScreen(activity: MainActivity) =
            waitUntil { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }

    private fun MainActivity.click(id: Int): Intent? {
        findViewById<android.view.View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity also takes the intent off the queue, so each click reports only what
        // it started, or null.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun settingsHandlersStartTheirIntentsAndSwitchTheTheme() {
        val activity = openSettings()
        assertTrue(activity.window.decorView.texts().containsAll(listOf("Olena · Gold", "120", "Version 1.3")))
        assertEquals("https://facebook.com/shifu", activity.click(com.ithinkers.carnemeat.R.id.facebook)!!.dataString)
        assertEquals("https://shifu-app.com/loyalty", activity.click(R.id.btn_loyalty_conditions)!!.dataString)
        assertEquals("https://reviews.shifu-app.com/s1", activity.click(R.id.reviews)!!.dataString)
        // Contact us opens the dialer with the number rather than placing a call.
        activity.click(R.id.contact_us)!!.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:+380441110000", it.dataString)
        }
        assertEquals(PushNotificationActivity::class.java.name, activity.click(R.id.item_notifications)!!.component!!.className)
        // The invite opens a chooser, so the share intent itself sits in the chooser's
        // EXTRA_INTENT.
        val shared = activity.click(R.id.invite_friend)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://shifu-app.com/invite"))

        // Not idled: the recreation this posts for every activity left open by earlier tests stays unrun.
        activity.findViewById<android.view.View>(R.id.item_dark_mode_switch).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(preferences.isDarkMode)
    }

    @Test
    fun profileSavesAChangedNameAndDeleteSignsOut() {
        val activity = openSettings()
        activity.click(R.id.profile)
        awaitScreen<UserProfileFragment>(activity)
        activity.findViewById<EditText>(R.id.firstName).setText("Oksana")
        activity.click(R.id.confirmContainer)
        // Saving is asynchronous, so the test waits for the stored user before reading the backend
        // record.
        waitUntil { preferences.user.firstName == "Oksana" }
        assertTrue(TestBackend.get("users/380501234567").contains("\"firstName\":\"Oksana\""))

        // Delete asks first, and the dialog's positive button confirms it.
        activity.click(com.ithinkers.carnemeat.R.id.btnDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitScreen<MainDrawerFragment>(activity)
        // Signing out leaves an empty user number and a single fragment, the drawer, in the
        // activity.
        assertEquals("", preferences.userNumber)
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }

    @Test
    fun signInTakesTheSentCodeOnly() {
        loadSettings()
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.phoneNumberInput)
        val info = activity.findViewById<TextView>(R.id.info)
        fun submit(text: String) {
            input.setText(text)
            activity.findViewById<TextView>(R.id.confirmationBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The country prefix sits fixed in its own view, so the input holds only the rest of the
        // number.
        assertEquals("+380", activity.findViewById<TextView>(R.id.staticNumberPart).text.toString())
        // Two digits fail the phone check before any code is sent.
        submit("12")
        assertEquals("Check the phone number", info.text.toString())

        submit("67 111 22 33")
        // The backend stores the sent code under the full number, and the test reads it back as a
        // quoted JSON string.
        waitUntil { TestBackend.get("auth/codes/380671112233") != "null" }
        val code = TestBackend.get("auth/codes/380671112233").trim('"')
        waitUntil { info.text.startsWith("Enter the code") }
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code, for example 9999 becomes 0000.
        submit("%04d".format((code.toInt() + 1) % 10_000))
        waitUntil { info.text.toString() == "Wrong code" }
        assertEquals("", preferences.userNumber)

        // The right code finishes the activity, stores the number and creates the user record in
        // the backend.
        submit(code)
        waitUntil { activity.isFinishing }
        assertEquals("380671112233", preferences.userNumber)
        assertTrue(TestBackend.get("users/380671112233").contains("\"phone\":\"380671112233\""))
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            // MainActivity is started with exactly these two flags, so an existing instance is
            // brought forward rather than stacked.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, it.flags)
        }
    }
}
