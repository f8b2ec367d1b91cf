/*
 * Drives the token payment screen. updateView fills TokenPaymentFragment from TokenPaymentParams
 * and chooses which payment paths and confirmations appear. pay sends a token request for the
 * saved card, and startGooglePay sends a Google Pay token. In both paths a result with amount 0 is
 * first passed to the service's confirm, any other result goes straight to the host's
 * onResultReceived, and errors go to its onPaymentError. FingerprintIdentify callbacks set the
 * fragment's dialog status, and FingerprintController callbacks drive the Google Pay button. view
 * is cast to TokenPaymentFragment throughout, so this presenter only works with that fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.portmone.ecomsdk.PortmoneSDK;
import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.GooglePaymentParams;
import com.portmone.ecomsdk.data.TokenPaymentParams;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class TokenPaymentPresenter extends BasePaymentPresenter<TokenPaymentView, TokenPaymentParams> implements TokenPaymentContract, BaseFingerprint.IdentifyListener, FingerprintController.Listener {

    public final ServiceProvider<TokenPaymentService> tokenServiceProvider;
    public final ServiceProvider<GPayService> gPayServiceProvider;
    public final FingerprintIdentify fingerprintIdentify;
    /**
     * Set by pay, so it always holds the card number and CVV of the latest attempt. It is attached
     * to that attempt's result.
     */
    public TokenData tokenData;
    /**
     * Exists only when Google Pay is enabled. The fragment and onActivityResult check it for null.
     */
    public FingerprintController fingerprintController;

    public TokenPaymentPresenter(final ServiceProvider<TokenPaymentService> serviceProvider,
                          final ServiceProvider<GPayService> gPayServiceProvider,
                          final FingerprintIdentify fingerprintIdentify
    ) {
        this.tokenServiceProvider = serviceProvider;
        this.gPayServiceProvider = gPayServiceProvider;
        this.fingerprintIdentify = fingerprintIdentify;
    }

    @Override
    public void releaseServices() {
        super.releaseServices();
        // Each provider is asked isAvailable before get, so release runs only on services the
        // provider reports available.
        if (tokenServiceProvider.isAvailable()) {
            ((BaseService) tokenServiceProvider.get()).release();
        }
        if (gPayServiceProvider.isAvailable()) {
            ((BaseService) gPayServiceProvider.get()).release();
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        TokenPaymentFragment fragment = (TokenPaymentFragment) view;
        fragment.setDescription(params.getDescription());
        fragment.setOrderNumber(params.getBillNumber());
        // A nonzero amount is shown in the amount field and locked. A zero amount leaves the field
        // as the layout has it.
        if (params.getBillAmount() != 0.0) {
            double billAmount = params.getBillAmount();
            if (billAmount == 0.0) {
                fragment.amountInput.setVisibility(View.GONE);
            } else {
                fragment.amountInput.setAmountText(billAmount);
                fragment.amountInput.makeReadOnly();
            }
        }

        // The card mask from the params stands in for the card number, and no bank id is passed.
        view.setCardData(params.getCardMask(), null);

        ViewStyler.applyCurrency(fragment.getHostActivity(), fragment.amountInput, params.getBillCurrency());

        fingerprintIdentify.setSupportAndroidL(true);
        // init runs before the capability checks below, which read the library's state after it.
        fingerprintIdentify.init();

        // Fingerprint is offered only when Google Pay is off, hardware exists with a registered
        // finger, the SDK allows it, and the amount is strictly above the no-CVV threshold.
        // Example: with a threshold of 100, an amount of 150 qualifies and 100 does not.
        final boolean showFingerprint = !params.isGooglePayEnabled()
                && fingerprintIdentify.isFingerprintEnable()
                && fingerprintIdentify.isHardwareEnable()
                && fingerprintIdentify.isRegisteredFingerprint()
                && PortmoneSDK.isFingerprintPaymentEnable()
                && params.getBillAmount() > PortmoneSDK.getBillAmountWithoutCvvConfirmation();

        if (showFingerprint) {
            // Identification callbacks (onSucceed, onNotMatch, onFailed,
            // onStartFailedByDeviceLocked) arrive at this presenter.
            fingerprintIdentify.startIdentify(5, this);
        }

        fragment.showFingerprint(showFingerprint);

        final boolean hasGooglePayPayment = params.isGooglePayEnabled();
        final boolean isOnlyGooglePay = params.isOnlyGooglePay();
        final boolean hasDefaultPayment = !isOnlyGooglePay;
        // CVV is required only for card payments strictly above the same threshold. Example: with
        // threshold 100, an amount of 100 hides the CVV and enables pay at once.
        final boolean isCvvRequired = hasDefaultPayment && params.getBillAmount() > PortmoneSDK.getBillAmountWithoutCvvConfirmation();

        // Both payment methods are shown together with the divider between them
        final boolean showDividers = hasDefaultPayment == hasGooglePayPayment;

        if (showDividers) {
            fragment.payDescriptionTitle.setText(R.string.payment_payment_method);
            fragment.googlePaySpace.setVisibility(View.GONE);
        } else {
            fragment.paymentMethodDividerContainer.setVisibility(View.GONE);
            // Google Pay alone hides every card element, including the CVV block. Card alone hides
            // the Google Pay button and its spacer and retitles the section.
            if (hasGooglePayPayment) {
                fragment.payDescriptionTitle.setVisibility(View.GONE);
                fragment.paySpace.setVisibility(View.GONE);
                fragment.payButton.setVisibility(View.GONE);
                fragment.cardNumberInput.setVisibility(View.GONE);
                ((ViewGroup) fragment.cvvInput.getParent()).setVisibility(View.GONE);
            } else {
                fragment.googlePaySpace.setVisibility(View.GONE);
                fragment.googlePayButton.setVisibility(View.GONE);
                fragment.payDescriptionTitle.setText(R.string.payment_order_card_title);
            }
        }

        if (hasGooglePayPayment) {
            fragment.googlePayButton.setOnClickListener(fragment);
        }
        if (hasDefaultPayment) {
            // setupCvvInput also attaches the pay button's click listener, so the card button
            // responds only when card payment is offered.
            fragment.setupCvvInput(isCvvRequired);
        }

        if (params.isGooglePayEnabled()) {
            // The controller's first argument is the inverse of the test-environment flag, and it
            // reports back through the FingerprintController.Listener methods.
            fingerprintController = new FingerprintController(
                    !params.isTestEnvironment(),
                    this
            );
            fingerprintController.init();
        } else if (!showFingerprint && params.getBillAmount() > PortmoneSDK.getBillAmountWithoutCvvConfirmation()) {
            fragment.hideKeyboardDelayed();
        }
    }

    public void onFailed(boolean deleteInvalidKey) {
        // Ends fingerprint use on this screen. The dialog reference is dropped, the host activity
        // is given a FingerprintRetryAction, and the fingerprint button disappears.
        TokenPaymentFragment fragment = (TokenPaymentFragment) view;
        fragment.dismissFingerprintDialog();
        final FingerprintRetryAction action = new FingerprintRetryAction(fragment, fragment.getHostActivity());
        fragment.getHostActivity().showAction(action);
        fragment.fingerprintButton.setVisibility(View.GONE);
    }

    /**
     * A non-matching finger sets dialog status 2, and onSucceed sets status 1.
     */
    public void onNotMatch(int availableTimes) {
        ((TokenPaymentFragment) view).getFingerprintDialog().setStatus(2);
    }

    @Override
    public void onStartFailedByDeviceLocked() {
        ((TokenPaymentFragment) view).showFingerprint(false);
        ((TokenPaymentFragment) view).hideKeyboardDelayed();
    }

    public void onSucceed() {
        ((TokenPaymentFragment) view).getFingerprintDialog().setStatus(1);
    }

    @Override
    public Activity getActivity() {
        return view.getParentActivity();
    }

    public void pay(String cardNumber, String cvv) {
        // A detached view means nothing is sent. Otherwise loading starts, and the card number and
        // CVV are kept in tokenData before the request is built from the payee, currency and
        // amount.
        if (view.isDetached()) {
            return;
        }
        view.setPaymentLoading(true);
        tokenData = new TokenData(cardNumber, null, cvv);

        final TokenPaymentServiceImpl service = (TokenPaymentServiceImpl) this.tokenServiceProvider.get();

        final TokenRequest request = new TokenRequest(
                this.params.getPayeeId(),
                cardNumber,
                this.params.getBillCurrency(),
                this.params.getBillAmount()
        );
        ServiceCallback serviceCallback = new ServiceCallback() {
            @Override
            public void onError(final Throwable error) {
                // Request errors go straight to the host's onPaymentError.
                view.getPaymentView().onPaymentError(error);
            }

            @Override
            public void onResult(final PaymentResult paymentResult) {
                TokenResult tokenResult = (TokenResult) paymentResult;
                // The service's result is rebuilt with tokenData, so the host gets the card data
                // used for this attempt.
                TokenResult.Builder builder = new TokenResult.Builder(tokenResult);
                builder.tokenData = tokenData;
                TokenResult tokenResultWithCardNumber = builder.build();

                // A zero amount result still has to be confirmed by the service
                if (tokenResult.getAmount() == 0) {
                    final TokenPaymentServiceImpl confirmService = (TokenPaymentServiceImpl) tokenServiceProvider.get();
                    final TokenResultCallback confirmCallback = new TokenResultCallback(TokenPaymentPresenter.this);

                    // TokenResultCallback, not this callback, receives the outcome of the
                    // confirmation.
                    confirmService.confirm(tokenResultWithCardNumber, params, confirmCallback);
                } else {
                    view.getPaymentView().onResultReceived(tokenResultWithCardNumber, params, tokenData);
                }
            }
        };
        // The request is enqueued with the service's ResponseCallback, which gets serviceCallback
        // twice and the request itself.
        service.enqueue(service.api.getToken(request),
                new TokenPaymentServiceImpl.ResponseCallback(service, serviceCallback, serviceCallback, request));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the Google Pay controller only if one was created.
        if (fingerprintController != null) {
            fingerprintController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isOnlyGooglePay() {
        // Null params count as not Google-Pay-only.
        return params != null && params.isOnlyGooglePay();
    }

    @Override
    public void onGooglePayError(final Throwable throwable) {
        ((TokenPaymentFragment) view).setGooglePayLoading(false);
    }

    @Override
    public void startGooglePay(final String token) {
        final GPayServiceImpl googlePayService = (GPayServiceImpl) gPayServiceProvider.get();
        final GooglePayRequest request = new GooglePayRequest(
                token,
                params.getPayeeId(),
                params.getBillCurrency(),
                params.getBillAmount());
        ServiceCallback serviceCallback = new ServiceCallback() {
            @Override
            public void onError(final Throwable error) {
                view.getPaymentView().onPaymentError(error);
            }

            @Override
            public void onResult(final PaymentResult paymentResult) {
                final GooglePayResult googlePayResult = (GooglePayResult) paymentResult;

                if (googlePayResult.getAmount() == 0) {
                    final GPayServiceImpl confirmService = (GPayServiceImpl) gPayServiceProvider.get();
                    GooglePaymentParams googlePaymentParams = new GooglePaymentParams(params);
                    final GooglePayResultCallback confirmCallback = new GooglePayResultCallback(TokenPaymentPresenter.this);

                    confirmService.confirm(googlePayResult, googlePaymentParams, confirmCallback);
                } else {
                    view.getPaymentView().onResultReceived(googlePayResult,
                            new GooglePaymentParams(params),
                            null);
                }
            }
        };
        googlePayService.execute(request, serviceCallback);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        ((TokenPaymentFragment)view).updatePayButtonState();
    }
}
