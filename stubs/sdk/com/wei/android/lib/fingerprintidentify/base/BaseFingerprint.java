/*
 * Stand-in for FingerprintIdentify's BaseFingerprint (com.wei.android.lib.fingerprintidentify.base),
 * served by no reachable registry: only its listener of identification outcomes.
 */
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }
}
