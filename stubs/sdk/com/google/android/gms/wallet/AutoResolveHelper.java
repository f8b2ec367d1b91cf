/*
 * Stand-in for Google Pay's AutoResolveHelper (com.google.android.gms.wallet), served by no
 * reachable registry. It starts the payment sheet for a result; no app answers it here, so the
 * activity gets a result only when a test gives one (PaymentData in the extra PaymentData.EXTRA).
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent("com.google.android.gms.wallet.LOAD_PAYMENT_DATA"), requestCode);
    }
}
