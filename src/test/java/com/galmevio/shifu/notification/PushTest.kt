/*
 * Feeds data messages straight into the messaging service and reads what the notification manager
 * holds afterwards. A push is shown only when it has a product or action, a title and body, a
 * message id, and a topic of this user, its city or its brand. The list screen then shows the
 * pushes that were posted, and tapping one is replayed by starting MainActivity with the
 * notification's saved intent. The backend is reset before each test.
 */
package com.galmevio.shifu.notification

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.core.os.bundleOf
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.notification.service.PushMessagingService
import com.galmevio.shifu.texts
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.PushNotificationActivity
import com.galmevio.shifu.view.fragment.impl.ProductDetailsFragment
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Received pushes become notifications; a tapped one brings its product. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Every push gets the same message id, unless a test builds its bundle by hand as the
     * missing-id case does.
     */
    private fun push(vararg data: Pair<String, String>) = bundleOf("google.message_id" to "m1", *data)

    /** The notification the push posts, if any. */
    private fun receive(push: Bundle): Notification? {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Cleared first so that only this push's notification is counted; singleOrNull gives null
        // when nothing was posted.
        notifications.cancelAll()
        Robolectric.setupService(PushMessagingService::class.java).onMessageReceived(RemoteMessage(push))
        return shadowOf(notifications).allNotifications.singleOrNull()
    }

    @Test
    fun onlyProductAndActionPushesForThisUserOrItsCityAreShownAndListed() {
        KodeinX.kodein.instance<IPreferencesManager>().setUser(User().apply { phone = "+38 (050) 765-43-21" })
        // The user's own topic is the phone number with every non-digit dropped.
        val mine = "/topics/380507654321"
        // Each of these four pushes lacks one thing: a product or action, a body, the user's
        // topic, or the message id.
        assertNull(receive(push("from" to mine, "title" to "Hello", "body" to "No product, no action")))
        assertNull(receive(push("from" to mine, "product_id" to "philadelphia", "title" to "No text")))
        assertNull(receive(push("from" to "/topics/380501111111", "action" to "sale", "title" to "Sale", "body" to "For another")))
        assertNull(receive(bundleOf("from" to mine, "action" to "sale", "title" to "Sale", "body" to "No message id")))
        val posted = receive(push("from" to mine, "action" to "sale", "title" to "Sale", "body" to "Rolls -20%"))!!
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE))
        receive(push("from" to mine, "product_id" to "philadelphia", "title" to "New", "body" to "Try it"))!!
        receive(push("from" to "/topics/city_c1", "action" to "sale", "title" to "Kyiv", "body" to "For all"))!!
        val list = Robolectric.buildActivity(PushNotificationActivity::class.java).setup().get()
        // The list shows title and body on two lines for each posted push, in the order received.
        assertEquals(listOf("Sale\nRolls -20%", "New\nTry it", "Kyiv\nFor all"), list.window.decorView.texts())
    }

    @Test
    fun aTappedProductPushOpensThatProductAfterTheSplash() {
        val posted = receive(push("from" to "/topics/city_c1", "product_id" to "philadelphia", "title" to "New", "body" to "Try it"))!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()
        // The product screen appears only after the splash, so the test polls until its fragment
        // has a view.
        waitUntil { activity.supportFragmentManager.fragments.any { it is ProductDetailsFragment && it.view != null } }
        assertTrue(activity.window.decorView.texts().contains("Philadelphia"))
        // The push extras are emptied once they have been handled.
        assertTrue(activity.intent.extras!!.isEmpty)
    }

    @Test
    fun aTappedActionPushOpensThePushListWhenTheSettingsSaySo() {
        TestBackend.put("settings/app/isPushHistoryOn", "true")
        val posted = receive(push("from" to "/topics/brand_b1", "action" to "sale", "title" to "Sale", "body" to "Rolls -20%"))!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()
        // With push history switched on in the settings, a tapped action push leads to the push
        // list.
        waitUntil { shadowOf(activity).peekNextStartedActivity()?.component?.className == PushNotificationActivity::class.java.name }
    }
}
