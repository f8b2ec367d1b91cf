/*
 * Stand-in for com.portmone.ecomsdk.ui.token.payment.TokenPaymentActivity (no registry serves the
 * SDK): the container of the token payment screen. A received result completes the payment;
 * activity results (Google Pay's) go to the shown screen; a retry action shows as a snackbar.
 */
package com.portmone.ecomsdk.ui.token.payment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.TokenPaymentParams;

import java.io.Serializable;

import unnamed.FingerprintRetryAction;
import unnamed.FragmentContainerActivity;
import unnamed.PaymentParams;
import unnamed.PaymentResult;
import unnamed.TokenData;
import unnamed.TokenPaymentFragment;

public class TokenPaymentActivity extends FragmentContainerActivity<PaymentResult> {

    @Override
    public Fragment createFragment(Serializable params) {
        return TokenPaymentFragment.newInstance((TokenPaymentParams) params);
    }

    public void showAction(FingerprintRetryAction action) {
        Snackbar.make(findViewById(R.id.container), action.message, Snackbar.LENGTH_LONG)
                .setAction(R.string.token_payment_retry, action)
                .show();
    }

    @Override
    public <P extends PaymentParams> void onResultReceived(PaymentResult result, P paymentParams, TokenData tokenData) {
        super.onResultReceived(result, paymentParams, tokenData);
        onPaymentSuccess(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getHostFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
