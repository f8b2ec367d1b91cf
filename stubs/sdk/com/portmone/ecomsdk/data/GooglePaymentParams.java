/*
 * Stand-in for com.portmone.ecomsdk.data.GooglePaymentParams (no registry serves the SDK): the
 * params of a payment made with Google Pay.
 */
package com.portmone.ecomsdk.data;

import unnamed.PaymentParams;

public class GooglePaymentParams extends PaymentParams {

    public GooglePaymentParams(PaymentParams source) {
        super(source);
    }
}
