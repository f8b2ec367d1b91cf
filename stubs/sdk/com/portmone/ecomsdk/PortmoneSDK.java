/*
 * Stand-in for com.portmone.ecomsdk.PortmoneSDK, the entry point of the Portmone payment SDK (no
 * registry serves the SDK). It holds what the host app sets (style, result callback, language,
 * fingerprint switch, the amount up to which no CVV is asked) and makes the payment services.
 */
package com.portmone.ecomsdk;

import com.portmone.ecomsdk.data.Bill;
import com.portmone.ecomsdk.data.style.AppStyle;

import unnamed.GPayService;
import unnamed.GPayServiceImpl;
import unnamed.TokenPaymentService;
import unnamed.TokenPaymentServiceImpl;

public final class PortmoneSDK {

    /** The host app's listener of payment outcomes. */
    public interface PaymentCallback {
        void paymentSuccess(Bill bill, boolean paidWithGooglePay);

        void paymentError(int code, String message);
    }

    public static AppStyle appStyle;
    public static PaymentCallback paymentCallback;
    public static String language;
    public static boolean fingerprintPaymentEnable;
    public static double billAmountWithoutCvvConfirmation;

    public static AppStyle getAppStyle() {
        return appStyle;
    }

    public static PaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    public static String getLanguage() {
        return language;
    }

    public static boolean isFingerprintPaymentEnable() {
        return fingerprintPaymentEnable;
    }

    public static double getBillAmountWithoutCvvConfirmation() {
        return billAmountWithoutCvvConfirmation;
    }

    public static TokenPaymentService getTokenPaymentService() {
        return new TokenPaymentServiceImpl();
    }

    public static GPayService getGPayService() {
        return new GPayServiceImpl();
    }
}
