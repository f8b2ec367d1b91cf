/*
 * Stand-in for Google Pay's PaymentDataRequest (com.google.android.gms.wallet), served by no
 * reachable registry.
 */
package com.google.android.gms.wallet;

public class PaymentDataRequest {

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
