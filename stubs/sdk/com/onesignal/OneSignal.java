/*
 * Stand-in for the OneSignal push SDK (4.x calls): no push service is reachable here, so it keeps
 * the app id and context it is given.
 */
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    public enum LOG_LEVEL { NONE, VERBOSE }

    private static Context context;
    private static String appId;

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
        OneSignal.context = context;
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
    }

    /** The app id set, once a context is given. */
    public static String getAppId() {
        return context == null ? null : appId;
    }
}
