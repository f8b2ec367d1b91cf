/*
 * Stand-in for the push-messaging SDK's receiving service: no push service is reachable here, so
 * nothing delivers pushes by itself; a push is handed to onMessageReceived as a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A push received; the app's service overrides it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
