/*
 * Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify), which reads the
 * device's fingerprint sensor and is served by no reachable registry. There is no fingerprint
 * hardware, and so no identification, unless a test sets hardware.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {

    /** A sensor with a registered finger; set only by tests. */
    public static boolean hardware;

    public FingerprintIdentify(Context context) {
    }

    public void setSupportAndroidL(boolean supportAndroidL) {
    }

    public void init() {
    }

    public boolean isFingerprintEnable() {
        return hardware;
    }

    public boolean isHardwareEnable() {
        return hardware;
    }

    public boolean isRegisteredFingerprint() {
        return hardware;
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
    }

    public void resumeIdentify() {
    }

    public void cancelIdentify() {
    }
}
