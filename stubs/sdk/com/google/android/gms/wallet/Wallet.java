/*
 * Stand-in for Google Pay's Wallet (com.google.android.gms.wallet), served by no reachable registry:
 * makes the payments client for an environment.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {

        public static final class Builder {

            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
