/*
 * Books a table from the main menu under Robolectric and checks what lands under iiko/reservations
 * on TestBackend and which screen follows. setUp resets the backend and signs in a user in Kyiv;
 * shown waits for a fragment of a given type that has a view, and book uses it to open the
 * reservation screen, enter two guests and press its button. The tests cover the accepted screen,
 * a refused second booking, the button state and the sign-in redirect.
 */
package com.galmevio.shifu.view

import android.view.View
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.launchToMenu
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.view.fragment.impl.ReservationAcceptedFragment
import com.galmevio.shifu.view.fragment.impl.ReservationTableFragment
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import org.json.JSONObject
import com.galmevio.shifu.view.activity.impl.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Booking a table from the main screen. */
@RunWith(RobolectricTestRunner::class)
class ReservationTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        KodeinX.kodein.instance<IPreferencesManager>().apply {
            setUser(User().apply { phone = "380501234567"; firstName = "Olena" })
            userCityName = "Kyiv"
        }
    }

    /**
     * Reified so the type check works at run time; it returns the first fragment of that type once
     * one has a view.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> shown(activity: MainActivity): T {
        waitUntil { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return activity.supportFragmentManager.fragments.first { it is T } as T
    }

    /** Opens the reservation screen from the menu and asks for a table for two. */
    private fun book(activity: MainActivity) {
        // The menu and the reservation screen both have a view with id btn_reservation, so each is
        // looked up inside its own fragment's view.
        shown<MainDrawerFragment>(activity).requireView().findViewById<View>(R.id.btn_reservation).performClick()
        val screen = shown<ReservationTableFragment>(activity)
        screen.etPersonCount.setText("2")
        screen.requireView().findViewById<View>(R.id.btn_reservation).performClick()
    }

    @Test
    fun bookingLandsAtIikoAndShowsTheAcceptedScreen() {
        val activity = launchToMenu()
        book(activity)
        val accepted = shown<ReservationAcceptedFragment>(activity)
        assertTrue(accepted.tvDescription.text.startsWith("Table Window at Khreshchatyk"))
        // One booking leaves one entry, read through the first key of iiko/reservations.
        val reservations = JSONObject(TestBackend.get("iiko/reservations"))
        val booking = reservations.getJSONObject(reservations.keys().next())
        assertEquals("t1", booking.getString("tableId"))
        assertEquals(2, booking.getInt("guestsCount"))
        assertEquals("380501234567", booking.getJSONObject("customer").getString("phone"))
    }

    @Test
    fun secondBookingOfTheOnlyTableForTheSameTimeFindsNoTable() {
        val activity = launchToMenu()
        book(activity)
        // Closing the accepted screen leads back to the menu, so the same booking for the same
        // time can be tried again.
        shown<ReservationAcceptedFragment>(activity).requireView().findViewById<View>(R.id.btn_close).performClick()
        book(activity)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No table is free for this time.", ShadowToast.getTextOfLatestToast())
        // The refused booking is not stored, so one reservation remains.
        assertEquals(1, JSONObject(TestBackend.get("iiko/reservations")).length())
    }

    @Test
    fun emptyPersonCountKeepsTheButtonDisabled() {
        val activity = launchToMenu()
        shown<MainDrawerFragment>(activity).requireView().findViewById<View>(R.id.btn_reservation).performClick()
        val screen = shown<ReservationTableFragment>(activity)
        val button = screen.requireView().findViewById<View>(R.id.btn_reservation)
        // The button starts disabled, turns on with a count of 3 and off again once the field is
        // empty.
        assertFalse(button.isEnabled)
        screen.etPersonCount.setText("3")
        assertTrue(button.isEnabled)
        screen.etPersonCount.setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun bookingWithNobodySignedInOpensSignInAndSendsNothing() {
        // An empty User means nobody is signed in, so booking must open RegistrationActivity and
        // write no reservation.
        KodeinX.kodein.instance<IPreferencesManager>().setUser(User())
        val activity = launchToMenu()
        book(activity)
        assertEquals(RegistrationActivity::class.java.name, org.robolectric.Shadows.shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("null", TestBackend.get("iiko/reservations"))
    }
}
