/*
 * Drives AlarmReceiver directly with alarm intents and checks the one notification each alarm
 * posts. It reads the notification's text and the stack of intents behind its tap, whose first
 * entry is MainActivity and whose last is the screen or link the reminder leads to. Before each
 * test the settings are loaded and the review link is set, since several reminder types open that
 * link. Other tests go through Alarms and MainActivity to check when review and basket alarms are
 * scheduled and when a basket alarm is dropped.
 */
package com.galmevio.shifu.notification

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.loadSettings
import com.galmevio.shifu.notification.notification.AlarmReceiver
import com.galmevio.shifu.notification.notification.Alarms
import com.galmevio.shifu.texts
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity
import com.galmevio.shifu.view.screens.review.createedit.CreateEditReviewActivity
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The reminders that AlarmReceiver shows. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each use asks the application again.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private val thanks get() = app.getString(R.string.thank_to_order)

    @Before
    fun setUp() {
        loadSettings()
        KodeinX.kodein.instance<IPreferencesManager>().reviewLink = LINK
    }

    /** Delivers the alarm; the posted notification's text and the intents it opens, last the screen. */
    private fun receive(alarm: Intent): Pair<String, Array<Intent>>? {
        notifications.cancelAll()
        AlarmReceiver().onReceive(app, alarm)
        // With no notification, or more than one, this returns null.
        val posted = shadowOf(notifications).allNotifications.singleOrNull() ?: return null
        // The host keeps a matching pending intent's old extras: cancelled, the next alarm makes its own.
        return (posted.extras.getString(Notification.EXTRA_TEXT)!! to shadowOf(posted.contentIntent).savedIntents).also { posted.contentIntent.cancel() }
    }

    /**
     * Every alarm built here carries order id o7, so an expected null order id means the reminder
     * dropped it.
     */
    private fun receive(type: String) =
            receive(Intent(app, AlarmReceiver::class.java).putExtra("notificationType", type).putExtra("order_id", "o7"))

    private fun assertPosted(type: String, text: String, screen: String, orderId: String?) {
        val (posted, intents) = receive(type)!!
        val intent = intents.last()
        // The screen is the class the last intent names, or its data URI when it names none, which
        // is how link reminders show up. The type serves as the assertion message.
        assertEquals(type, listOf(text, screen, orderId), listOf(posted, intent.component?.className ?: intent.dataString, intent.getStringExtra("order_id")))
        assertEquals(MainActivity::class.java.name, intents.first().component!!.className)
    }

    @Test
    fun anAcceptedOrderIsRemindedToReviewItAfterTheSettingsPostpone() {
        Alarms.scheduleOrderReview(app, "o7")
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The alarm is due about an hour from now, and the 5 second tolerance covers the time
        // between scheduling and reading the clock.
        assertEquals(60 * 60_000.0, (alarm.triggerAtTime - System.currentTimeMillis()).toDouble(), 5_000.0)
        // Delivers the exact intent the scheduled alarm would fire.
        val (text, intents) = receive(shadowOf(alarm.operation).savedIntent)!!
        assertEquals(thanks, text)
        val review = Robolectric.buildActivity(OrderReviewActivity::class.java, intents.last()).setup().get()
        assertEquals(listOf("Your review of order o7"), review.window.decorView.texts())
    }

    @Test
    fun eachTypePostsItsTextAndScreen() {
        // The ordering reminder needs a signed-in user. An empty process list means the app is not
        // in front, so the basket reminder posts a notification rather than a toast.
        KodeinX.kodein.instance<IPreferencesManager>().setUser(User().apply { phone = "380507654321" })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf())
        assertPosted("ordering", thanks, CreateEditReviewActivity::class.java.name, "o7")
        // The two link review types differ only in whether the order id goes along.
        assertPosted("mono_review", thanks, LINK, "o7")
        assertPosted("url_review", thanks, LINK, null)
        assertPosted("order_review", thanks, OrderReviewActivity::class.java.name, "o7")
        // Screen type 3 sends order reviews to the link instead of OrderReviewActivity.
        KodeinX.kodein.instance<Constants>().settings!!.app.orderReviewScreenType = 3
        assertPosted("order_review", thanks, LINK, "o7")
        assertPosted("basket", app.getString(R.string.food_is_in_the_basket), MainActivity::class.java.name, null)
        // The basket reminder marks its screen intent with basket set to click.
        assertEquals("click", receive("basket")!!.second.last().getStringExtra("basket"))
        assertPosted("other", app.getString(R.string.app_name), MainActivity::class.java.name, null)
    }

    @Test
    fun orderingNeedsAUserAndTheBasketInFrontIsAToast() {
        // Without a user the ordering reminder posts nothing. With the app in front, the basket
        // reminder shows a toast instead of a notification.
        assertNull(receive("ordering"))
        assertNull(receive("basket"))
        assertEquals(app.getString(R.string.food_is_in_the_basket), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingWithAnEmptiedBasketLeavesNoBasketReminder() {
        val basket: BasketUseCase = KodeinX.kodein.instance()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        basket.addProduct(Product().apply { id = "philadelphia"; productPrice = 320.0 }, false)
        // Pausing and stopping the menu with a product in the basket schedules the basket alarm.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        assertEquals("basket", shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent.getStringExtra("notificationType"))
        basket.removeAllPurchases()
        main.restart().resume().pause().stop()
        // The basket is emptied before the second stop, and no alarm is left, so the earlier one
        // was cancelled rather than left to fire.
        assertNull(alarms.nextScheduledAlarm)
    }

    private companion object {
        const val LINK = "https://reviews.shifu-app.com/s1"
    }
}
