/*
 * Stand-in for com.portmone.ecomsdk.data.TokenPaymentParams (no registry serves the SDK): what the
 * host app gives a payment with a saved card: the payment, the card's mask and which of card and
 * Google Pay to offer.
 */
package com.portmone.ecomsdk.data;

import unnamed.PaymentParams;

public class TokenPaymentParams extends PaymentParams {

    private final String cardMask;
    private final boolean googlePayEnabled;
    private final boolean onlyGooglePay;
    private final boolean testEnvironment;

    public TokenPaymentParams(String payeeId, String billNumber, String description, double billAmount, String billCurrency,
                              String cardMask, boolean googlePayEnabled, boolean onlyGooglePay, boolean testEnvironment) {
        super(payeeId, billNumber, description, billAmount, billCurrency);
        this.cardMask = cardMask;
        this.googlePayEnabled = googlePayEnabled;
        this.onlyGooglePay = onlyGooglePay;
        this.testEnvironment = testEnvironment;
    }

    public String getCardMask() {
        return cardMask;
    }

    public boolean isGooglePayEnabled() {
        return googlePayEnabled;
    }

    public boolean isOnlyGooglePay() {
        return onlyGooglePay;
    }

    public boolean isTestEnvironment() {
        return testEnvironment;
    }
}
