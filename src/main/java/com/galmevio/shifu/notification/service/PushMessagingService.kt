package com.galmevio.shifu.notification.service

import android.app.NotificationManager
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.notification.utils.PushHistory
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the pushes: a product or action push for this user, or for the city's or the brand's topic that every
 * user gets, is kept for the push list and shown as a notification.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val push = message.toIntent().extras ?: return
        val preferences: IPreferencesManager = KodeinX.kodein.instance()
        if (!PushNotificationUtil.checkIsProductNotification(push) && !PushNotificationUtil.checkIsActionNotification(push)) return
        val from = push.getString("from").orEmpty()
        val toAll = PushNotificationUtil.checkIsFirebaseNotification(push) && (from.startsWith(CITY_TOPIC) || from.startsWith(BRAND_TOPIC))
        if (!toAll && !PushNotificationUtil.checkIsFirebaseNotificationOnlyForMe(push, preferences.userNumber)) return
        PushHistory.add(this, push.getString("title"), push.getString("body"))
        // The newest push replaces the one before: creating it cancels the earlier one's intent.
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .notify(PUSH_NOTIFICATION_ID, PushNotificationUtil.createNotification(this, push))
    }

    companion object {
        /** AlarmReceiver's reminders use id 0. */
        private const val PUSH_NOTIFICATION_ID = 1
        /** The topics SplashLoadingPresenter subscribes to. */
        private const val CITY_TOPIC = "/topics/city_"
        private const val BRAND_TOPIC = "/topics/brand_"
    }
}
