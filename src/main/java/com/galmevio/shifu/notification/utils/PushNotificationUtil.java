/*
 * Classifies incoming push data bundles and turns them into notifications that open MainActivity.
 * The check methods classify a bundle only by which string keys are present, while getProductId
 * and cleanBundle read from or empty a bundle. createNotification copies every bundle entry into
 * the launch intent, so MainActivity receives the whole push payload when the user taps. Two
 * public static fields hold process-wide state that any caller can read or change.
 */
package com.galmevio.shifu.notification.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.galmevio.shifu.R;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.utils.TextHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public final class PushNotificationUtil {

    /**
     * Payload keys; title and body are required by both content checks below, and
     * createNotification shows them as the notification's title and text.
     */
    private static final String PUSH_DATA_PRODUCT_ID = "product_id";
    private static final String PUSH_DATA_ACTION = "action";
    private static final String PUSH_DATA_TITLE = "title";
    private static final String PUSH_DATA_MESSAGE = "body";

    private static final String CHANNEL_ID = "com.ithinkers.carnemeat";

    public static String productId;
    public static boolean openPushNotificationList = false;

    /**
     * True only for a non-null bundle with product_id, title and body all present; any one missing
     * gives false.
     */
    public static boolean checkIsProductNotification(Bundle remoteMessage) {
        return remoteMessage != null &&
                remoteMessage.getString(PUSH_DATA_PRODUCT_ID) != null &&
                remoteMessage.getString(PUSH_DATA_TITLE) != null &&
                remoteMessage.getString(PUSH_DATA_MESSAGE) != null;
    }

    /**
     * Same shape as the product check, with action in place of product_id, so a bundle carrying
     * both keys passes both checks.
     */
    public static boolean checkIsActionNotification(Bundle remoteMessage){
        return remoteMessage != null &&
                remoteMessage.getString(PUSH_DATA_ACTION) != null &&
                remoteMessage.getString(PUSH_DATA_TITLE) != null &&
                remoteMessage.getString(PUSH_DATA_MESSAGE) != null;
    }

    /**
     * Only the google.message_id key is tested, which marks a bundle delivered by Firebase Cloud
     * Messaging; the payload keys are not examined.
     */
    public static boolean checkIsFirebaseNotification(Bundle remoteMessage) {
        return remoteMessage != null && remoteMessage.getString("google.message_id") != null;
    }

    public static boolean checkIsFirebaseNotificationOnlyForMe(Bundle remoteMessage, String mUserPhoneNumber){
        // The phone number is normalized with TextHelper.formatPhoneNumber and must then be a
        // suffix of the bundle's "from" value, so the match holds only when both use the same
        // format.
        mUserPhoneNumber = TextHelper.formatPhoneNumber(mUserPhoneNumber);
        return remoteMessage != null && remoteMessage.getString("google.message_id") != null && remoteMessage.getString("from") != null
                && Objects.requireNonNull(remoteMessage.getString("from")).endsWith(mUserPhoneNumber);
    }

    public static void cleanBundle(Bundle extras) {
        Set<String> keys = extras.keySet();
        // Iterate over a copy, the bundle's key set changes while keys are removed
        for (String key : new ArrayList<>(keys)) {
            extras.remove(key);
        }
    }

    /**
     * Returns null when the bundle has no product_id.
     */
    public static String getProductId(Bundle remoteMessage) {
        return remoteMessage.getString(PUSH_DATA_PRODUCT_ID);
    }

    public static Notification createNotification(Context context, Bundle remoteMessage) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(remoteMessage);

        // Request code -1 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // a tap delivers this push's extras rather than those of an older one.
        PendingIntent firePendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.getActivity(context, -1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        // The channel is made silent, with no sound, vibration, lights or badge; from Android O
        // the channel's settings take precedence over the sound set on the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(context.getString(R.string.app_name));
            mChannel.setShowBadge(false);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(mChannel);
            }

        }

        // setWhen(0) sets the shown timestamp to the epoch rather than to now; the default sound
        // set here only applies below Android O, where channels do not exist.
        return new NotificationCompat.Builder(context,CHANNEL_ID)
                .setContentIntent(firePendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(0)
                .setContentTitle(remoteMessage.getString(PUSH_DATA_TITLE))
                .setContentText(remoteMessage.getString(PUSH_DATA_MESSAGE))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
    }

    private PushNotificationUtil() {
        // utility class, not instantiable
    }

}
