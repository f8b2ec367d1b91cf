/*
 * Turns a scheduled broadcast into a local notification whose tap target depends on the
 * "notificationType" extra. onReceive picks the message text and the intent to open for each type,
 * and two types can stop early: "ordering" needs a stored user number, and "basket" hands off to
 * MainActivity.generateBasketPush when the app's process is in the foreground. The chosen intent
 * is placed on a task stack after the parent activities declared for EstimateActivity. It is then
 * posted under a fixed notification id, so each new alarm replaces the previous notification.
 * Preferences and constants come from the Kodein container when the receiver is constructed.
 */
package com.galmevio.shifu.notification.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.R;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.view.activity.impl.EstimateActivity;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity;
import com.galmevio.shifu.view.screens.review.createedit.CreateEditReviewActivity;
import com.galmevio.shifu.view.utils.constants.Constants;

import java.util.Iterator;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Resolved from the Kodein container once per receiver instance; supplies the stored user
     * number and the review link used by several branches below.
     */
    private final IPreferencesManager mPref = KodeinX.kodein.Instance(TypesKt.TT(IPreferencesManager.class), null);
    private final Constants mConst = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);

    /**
     * Same channel id string that PushNotificationUtil uses, so notifications from both go into
     * one channel on Android O and later.
     */
    private static final String CHANNEL_ID = "com.ithinkers.carnemeat";

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentOpenActivity;

        String text;

        // The type decides both the text and the tap target; any value not matched below falls to
        // the default branch, with the app name as text and MainActivity as the target.
        String notificationType = intent.getStringExtra("notificationType");
        switch (notificationType) {
            case "ordering":

                // Without a stored user number this type produces no notification at all; the
                // method returns before anything is built or posted.
                if (TextUtils.isEmpty(mPref.getUserNumber())) return;

                text = context.getString(R.string.thank_to_order);
                intentOpenActivity = new Intent(context, CreateEditReviewActivity.class);

                // The order id is forwarded only when the alarm carried one, under the same
                // "order_id" key.
                String orderId = intent.getStringExtra("order_id");

                if (orderId != null) {
                    intentOpenActivity.putExtra("order_id",orderId);
                }

                break;

            case "mono_review":

                text = context.getString(R.string.thank_to_order);
                // Opens the stored review link with ACTION_VIEW, so whichever app handles that URI
                // receives the tap rather than an activity of this app.
                intentOpenActivity =  new Intent(Intent.ACTION_VIEW, Uri.parse(mPref.getReviewLink()));

                String orderId1 = intent.getStringExtra("order_id");

                if (orderId1 != null) {
                    intentOpenActivity.putExtra("order_id",orderId1);
                }

                break;

            case "url_review":

                text = context.getString(R.string.thank_to_order);
                // Same target as the mono_review branch, but no order id is copied onto the intent
                // here.
                intentOpenActivity =  new Intent(Intent.ACTION_VIEW, Uri.parse(mPref.getReviewLink()));

                break;

            case "basket":

                // While the app is in the foreground, the basket reminder goes to
                // MainActivity.generateBasketPush, and no system notification is posted from this
                // receiver.
                if (isAppForeground(context)){
                    MainActivity.generateBasketPush(context);
                    return;
                }

                text = context.getString(R.string.food_is_in_the_basket);
                intentOpenActivity = new Intent(context, MainActivity.class);
                intentOpenActivity.putExtra("basket", "click");

                break;

            case "order_review":

                text = context.getString(R.string.thank_to_order);

                // Screen type 3 sends the user to the external review link; every other value
                // opens OrderReviewActivity inside the app, and both paths then get the order id
                // if present.
                if (mConst.getOrderReviewScreenType() == 3){

                    intentOpenActivity =  new Intent(Intent.ACTION_VIEW, Uri.parse(mPref.getReviewLink()));

                }else {

                    intentOpenActivity = new Intent(context, OrderReviewActivity.class);

                }

                String orderId2 = intent.getStringExtra("order_id");

                if (orderId2 != null) {
                    intentOpenActivity.putExtra("order_id",orderId2);
                }

                break;

            default:

                text = context.getResources().getString(R.string.app_name);
                intentOpenActivity = new Intent(context, MainActivity.class);

                break;

        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // addParentStack adds the parent activities declared for EstimateActivity, not
        // EstimateActivity itself, so Back from the opened screen walks through them.
        stackBuilder.addParentStack(EstimateActivity.class);
        stackBuilder.addNextIntent(intentOpenActivity);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras on each alarm; FLAG_IMMUTABLE is added only from API 23.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification
        Notification repeatedNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(text)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs its channel to exist; creating the channel on every
        // alarm is harmless, because re-registering an existing id does not reset the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "NotificationDemo", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new alarm replaces whatever notification this receiver posted
        // before.
        manager.notify(0, repeatedNotification);


    }

    /**
     * Looks for a running process named like this app's package with IMPORTANCE_FOREGROUND; a
     * missing ActivityManager or process list counts as background.
     */
    private boolean isAppForeground(Context mContext) {

        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes == null) return false;
        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
