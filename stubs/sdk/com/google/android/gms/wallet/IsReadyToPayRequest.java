/*
 * Stand-in for Google Pay's IsReadyToPayRequest (com.google.android.gms.wallet), served by no
 * reachable registry.
 */
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
