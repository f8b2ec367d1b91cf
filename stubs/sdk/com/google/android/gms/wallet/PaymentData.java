/*
 * Stand-in for Google Pay's PaymentData (com.google.android.gms.wallet), served by no reachable
 * registry: the payment sheet's answer as JSON.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {

    public static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
