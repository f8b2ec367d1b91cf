/*
 * Stand-in for the push-messaging SDK's received message: it holds the push's data as the SDK's
 * bundle (the data keys with "from" and "google.message_id") and gives it back as an intent.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** An intent whose extras are the message's bundle. */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }
}
