package com.galmevio.shifu.notification.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

/** Schedules the reminders that AlarmReceiver shows. */
object Alarms {
    private const val ORDER_REVIEW = 1
    private const val BASKET = 2
    private const val BASKET_REMINDER_MINUTES = 60

    /**
     * The review reminder of an accepted order, the settings' reviewNotifPostpone minutes later. With no
     * review screen type set (0) it opens the app's own review screen ("ordering"); with any other type
     * "order_review", which itself opens the review link for type 3.
     */
    fun scheduleOrderReview(context: Context, orderId: String) {
        val constants: Constants = KodeinX.kodein.instance()
        val type = if (constants.orderReviewScreenType == 0) "ordering" else "order_review"
        schedule(context, ORDER_REVIEW, constants.settings?.app?.reviewNotifPostpone ?: 0,
                Intent(context, AlarmReceiver::class.java).putExtra("notificationType", type).putExtra("order_id", orderId))
    }

    /** The reminder of a basket left with food in it. */
    fun scheduleBasketReminder(context: Context) = schedule(context, BASKET, BASKET_REMINDER_MINUTES, basketIntent(context))

    fun cancelBasketReminder(context: Context) =
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(operation(context, BASKET, basketIntent(context)))

    private fun basketIntent(context: Context) = Intent(context, AlarmReceiver::class.java).putExtra("notificationType", "basket")

    /** A later alarm of the same kind replaces the earlier one. */
    private fun schedule(context: Context, requestCode: Int, minutes: Int, intent: Intent) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60_000L, operation(context, requestCode, intent))
    }

    private fun operation(context: Context, requestCode: Int, intent: Intent) = PendingIntent.getBroadcast(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
