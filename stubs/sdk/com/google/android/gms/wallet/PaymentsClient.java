/*
 * Stand-in for Google Pay's PaymentsClient (com.google.android.gms.wallet), served by no reachable
 * registry. Google Pay is billing: it is not ready to pay unless a test sets readyToPay, and its
 * payment sheet gives no payment data by itself (see AutoResolveHelper).
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;

public class PaymentsClient {

    /** Set only by tests. */
    public static boolean readyToPay;

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return new Task<>(readyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return new Task<>(null);
    }
}
