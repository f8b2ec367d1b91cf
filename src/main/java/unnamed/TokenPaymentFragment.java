/*
 * Runs the screen for paying with a saved card token. It shows a read-only card number, an
 * optional CVV field, the order details, and buttons for card payment, fingerprint confirmation
 * and Google Pay. The presenter made in createPresenter fills these views from the payment params
 * and calls back into this fragment to hide parts or toggle loading. Clicks, input validation and
 * dialog dismissal go back to that presenter, which owns the FingerprintIdentify instance and the
 * controller behind the Google Pay button. The public view fields stay null until bindViews
 * assigns them, so every method that touches them depends on bindViews having run.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.portmone.ecomsdk.PortmoneSDK;
import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.TokenPaymentParams;
import com.portmone.ecomsdk.data.style.AppStyle;
import com.portmone.ecomsdk.ui.token.payment.TokenPaymentActivity;
import com.portmone.ecomsdk.ui.widget.BtnWidget;
import com.portmone.ecomsdk.ui.widget.CvvInputWidget;
import com.portmone.ecomsdk.ui.widget.FingerprintWidget;
import com.portmone.ecomsdk.ui.widget.InputWidget;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

public class TokenPaymentFragment extends BaseFragment<TokenPaymentContract, TokenPaymentActivity>
        implements View.OnClickListener, TokenPaymentView, InputWidget.OnValidateListener, InputWidget.OnIconClickListener, TitledFragment, FingerprintWidget.Listener, DialogInterface.OnDismissListener {

    /**
     * Created lazily by getFingerprintDialog and set back to null by dismissFingerprintDialog.
     * While it is non-null, onResume shows it again, even after onStop has dismissed it.
     */
    public FingerprintDialog fingerprintDialog;
    public InputWidget descriptionInput;
    public InputWidget orderNumberInput;
    public InputWidget amountInput;
    public InputWidget cardNumberInput;
    public CvvInputWidget cvvInput;
    public BtnWidget payButton;
    public TextView fingerprintButton;
    public TextView payDescriptionTitle;
    public ViewGroup paymentMethodDividerContainer;
    public View paySpace;

    public BtnWidget googlePayButton;
    public View googlePaySpace;

    /**
     * The params travel in the arguments bundle under "PAYMENT_DATA", so they survive fragment
     * recreation. This is the same key createIntent uses for the activity extra.
     */
    public static TokenPaymentFragment newInstance(TokenPaymentParams params) {
        Bundle args = new Bundle();
        args.putSerializable("PAYMENT_DATA", params);
        TokenPaymentFragment fragment = new TokenPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void applyStyle(AppStyle style) {
        // The base style is applied first. A null style stops here and leaves the layout's own
        // look untouched.
        super.applyStyle(style);
        if (style == null) {
            return;
        }

        // This title is looked up on every call instead of being kept in a field, unlike
        // payDescriptionTitle.
        TextView paymentDescriptionTitle = (TextView) findView(R.id.txt_token_payment_description_title);

        payButton.setStyle(style.getButtonStyle());
        // The divider container must hold a line, a label and a line as children 0, 1 and 2, or
        // the casts and colour calls fail. A text colour of -1 skips recolouring, so the layout
        // colours remain.
        if (style.getPaymentDivider() != null && style.getPaymentDivider().getTextColor() != -1) {
            int textColor = style.getPaymentDivider().getTextColor();
            paymentMethodDividerContainer.getChildAt(0).setBackgroundColor(textColor);
            paymentMethodDividerContainer.getChildAt(2).setBackgroundColor(textColor);
            ((TextView) paymentMethodDividerContainer.getChildAt(1)).setTextColor(textColor);
        }
        ViewStyler.applyTextStyle(payDescriptionTitle, style.getBlockTitleTextStyle());
        ViewStyler.applyTextStyle(paymentDescriptionTitle, style.getBlockTitleTextStyle());

        // Only style types 1 and 2 replace the description hint. Any other type keeps the hint
        // from the layout.
        if (style.getType() == 1) {
            descriptionInput.setHint(getString(R.string.payment_description_phone_hint));
        } else if (style.getType() == 2) {
            descriptionInput.setHint(getString(R.string.payment_account_number));
        }

        descriptionInput.setStyle(style.getEditTextStyle());
        orderNumberInput.setStyle(style.getEditTextStyle());
        amountInput.setStyle(style.getEditTextStyle());
        cvvInput.setStyle(style.getEditTextStyle());
        // The card number field is styled through applyStyle with false, unlike the other inputs,
        // which use setStyle.
        cardNumberInput.applyStyle(style.getEditTextStyle(), false);

        ViewStyler.applyTextStyle(fingerprintButton, style.getFingerprintButton());
    }

    @Override
    public int getTitleResId() {
        return R.string.payment_title;
    }

    @Override
    public ResultView<PaymentResult> getPaymentView() {
        // The host activity is cast, so it must implement ResultView or this throws
        // ClassCastException. The presenter's service callbacks report every result and error
        // through this view.
        return (ResultView<PaymentResult>) getHostActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop only dismisses the dialog and keeps the reference. So a surviving reference means
        // it was open, and both the dialog and identification are restarted here.
        if (fingerprintDialog != null) {
            fingerprintDialog.show();
            ((TokenPaymentPresenter) presenter).fingerprintIdentify.resumeIdentify();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Identification is cancelled before the dismissal. The dismissal also fires onDismiss,
        // which cancels it once more.
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            ((TokenPaymentPresenter) presenter).fingerprintIdentify.cancelIdentify();
            fingerprintDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the dialog reference so nothing outlives the fragment or reopens on a later
        // resume.
        dismissFingerprintDialog();
    }

    @Override
    public TokenPaymentContract createPresenter() {
        // Both services are wrapped in ServiceProvider through PortmoneSDK method references.
        // FingerprintIdentify gets this fragment's context.
        return new TokenPaymentPresenter(new ServiceProvider<>(PortmoneSDK::getTokenPaymentService),
                new ServiceProvider<>(PortmoneSDK::getGPayService),
                new FingerprintIdentify(getContext()));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_token_payment_details;
    }

    @Override
    public void bindViews() {
        // Only finds and stores views. Listeners are attached later by setupCvvInput and by the
        // presenter's updateView.
        googlePaySpace = findView(R.id.token_payment_google_pay_space);

        googlePayButton = (BtnWidget) findView(R.id.btn_google_pay);

        paySpace = findView(R.id.token_payment_pay_space);
        payButton = (BtnWidget) findView(R.id.btn_pay);

        descriptionInput = (InputWidget) findView(R.id.iw_token_payment_detail_description);
        orderNumberInput = (InputWidget) findView(R.id.iw_token_payment_order_number);
        amountInput = (InputWidget) findView(R.id.iw_token_payment_detail_amount);

        payDescriptionTitle = (TextView) findView(R.id.txt_token_payment_pay_description_title);
        paymentMethodDividerContainer = (ViewGroup) findView(R.id.payment_method_divider_container);

        cardNumberInput = (InputWidget) findView(R.id.iw_token_payment_detail_card_number);
        cvvInput = (CvvInputWidget) findView(R.id.iw_token_payment_detail_cvv);
        fingerprintButton = (TextView) findView(R.id.btn_fingerprint);
    }

    @Override
    public void setCardData(String cardNumber, String bankId) {
        // The raw number is set and locked first, and detectBrand also gets it unformatted. Only
        // MasterCard, Visa and PROSTIR get an icon; any other brand gets none. The text is then
        // replaced by the brand-formatted number.
        cardNumberInput.setText(cardNumber);
        cardNumberInput.makeReadOnly();
        String cardBrand = CardUtils.detectBrand(cardNumber);
        if (cardBrand.equals("MasterCard")) {
            cardNumberInput.setIcon(R.drawable.ic_mastercard, (InputWidget.OnIconClickListener) null);
        } else if (cardBrand.equals("Visa")) {
            cardNumberInput.setIcon(R.drawable.ic_visa, (InputWidget.OnIconClickListener) null);
        } else if (cardBrand.equals("PROSTIR")) {
            cardNumberInput.setIcon(R.drawable.ic_prostir_logo_large, (InputWidget.OnIconClickListener) null);
        }
        cardNumberInput.setText(CardUtils.formatCardNumber(cardNumber, cardBrand));
    }

    @Override
    public void onPaymentReset() { }

    public void showFingerprint(boolean show) {
        // Keeps the fingerprint button and the dialog in step. Hiding also drops the dialog
        // reference, so a later show builds a fresh dialog.
        if (show) {
            fingerprintButton.setVisibility(View.VISIBLE);
            getFingerprintDialog().show();
        } else {
            fingerprintButton.setVisibility(View.GONE);
            dismissFingerprintDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay) {
            payButton.setLoading(!payButton.isLoading());
            // A placeholder CVV is sent when the CVV field is hidden
            ((TokenPaymentPresenter) presenter).pay(cardNumberInput.getRawCardNumber(), ((ViewGroup) cvvInput.getParent()).getVisibility() ==
                    View.VISIBLE ? cvvInput.getText() : "ff\u00b0");
        } else if (id == R.id.btn_fingerprint) {
            ((TokenPaymentPresenter) presenter).fingerprintIdentify.resumeIdentify();
            // Identification resumes before the dialog appears, the same order onResume uses.
            getFingerprintDialog().show();
        } else if (id == R.id.btn_google_pay) {
            // The Google Pay button enters its loading state before the controller requests the
            // payment. The presenter's onGooglePayError clears it again if that request fails.
            TokenPaymentPresenter tokenPaymentPresenter = (TokenPaymentPresenter) presenter;
            ((TokenPaymentFragment) tokenPaymentPresenter.view).setGooglePayLoading(true);
            tokenPaymentPresenter.fingerprintController.requestPayment();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((TokenPaymentPresenter) presenter).fingerprintIdentify.cancelIdentify();
    }

    @Override
    public void setPaymentLoading(boolean isLoading) {
        // While a card payment runs, the Google Pay button stops taking clicks and the CVV field
        // is disabled. setGooglePayLoading is the mirror image.
        payButton.setLoading(isLoading);

        googlePayButton.setClickable(!isLoading);

        cvvInput.setEnabled(!isLoading);
    }

    public void setOrderNumber(final String orderNumber) {
        // An empty order number hides the field entirely instead of showing a blank read-only
        // input.
        if (ViewStyler.isEmpty(orderNumber)) {
            orderNumberInput.setVisibility(View.GONE);
        } else {
            orderNumberInput.setText(orderNumber);
            orderNumberInput.makeReadOnly();
        }
    }

    public void setDescription(String description) {
        // Empty text hides the field. With app style type 1, the text is wrapped in the
        // R.string.phone_code format. A null style or any other type shows it as given, and in
        // both cases the field is then locked.
        if (ViewStyler.isEmpty(description)) {
            descriptionInput.setVisibility(View.GONE);
        } else {
            final AppStyle appStyle = PortmoneSDK.getAppStyle();
            if (appStyle != null && PortmoneSDK.getAppStyle().getType() == 1) {
                descriptionInput.setText(getString(R.string.phone_code, description));
            } else {
                descriptionInput.setText(description);
            }
            descriptionInput.makeReadOnly();
        }
    }

    @Override
    public void onInputChanged(InputWidget inputWidget) {
        // Every change in an input re-checks whether the pay and Google Pay buttons may be
        // enabled.
        updatePayButtonState();
    }

    @Override
    public boolean onInputValidate(InputWidget inputWidget, String text) {
        // Only the CVV field gets an extra check. An invalid CVV fails validation, and a valid one
        // closes the keyboard. Every other input is always accepted.
        if (inputWidget.getId() == R.id.iw_token_payment_detail_cvv) {
            if (!((BasePaymentPresenter) presenter).validateCvv(text)) {
                return false;
            }
            hideKeyboard();
        }
        return true;
    }

    @Override
    public void onInputIconClick(InputWidget inputWidget) {
        ((BasePaymentPresenter) presenter).onIconClick();
    }

    public void updatePayButtonState() {
        // A hidden CVV block counts as valid, so pay is enabled whenever no CVV is asked for.
        // Google Pay stays disabled until the presenter's controller exists and reports ready. The
        // controller is null whenever Google Pay is off.
        boolean cvvValid = ((ViewGroup) cvvInput.getParent()).getVisibility() == View.GONE || cvvInput.isValid();
        payButton.setEnabled(cvvValid);
        FingerprintController fingerprintController = ((TokenPaymentPresenter) presenter).fingerprintController;
        googlePayButton.setEnabled(fingerprintController != null && fingerprintController.ready);
    }

    public void hideKeyboardDelayed() {
        // Waits 300 ms before hiding the keyboard. The fragment may be detached by then, which
        // hideCvvKeyboard checks.
        cvvInput.postDelayed(() -> {
            hideCvvKeyboard();
        }, 300);
    }

    public final void setupCvvInput(boolean showCvv) {
        // With a CVV required, the field gets its error text, validation through onInputValidate,
        // and a Done key that submits only when pay is enabled. Pay then starts disabled until a
        // valid CVV arrives. Without a CVV, the whole CVV block is hidden, the fingerprint button
        // gets this as its listener, and pay is enabled at once.
        if (showCvv) {
            cvvInput.setErrorText(getString(R.string.error_cvv_invalid));
            cvvInput.setOnValidateListener(this);
            cvvInput.getEditText().setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    if (payButton.isEnabled()) {
                        payButton.performClick();
                    }
                }
                // Returning false lets the edit text still run its default Done handling after
                // this one.
                return false;
            });
        } else {
            ((ViewGroup) cvvInput.getParent()).setVisibility(View.GONE);
            fingerprintButton.setOnClickListener(this);
        }

        payButton.setOnClickListener(this);
        payButton.setEnabled(!showCvv);
    }

    public final FingerprintDialog getFingerprintDialog() {
        // Built once and reused until dismissFingerprintDialog clears it. Its dismissal routes to
        // onDismiss, and its widget reports to this fragment.
        if (fingerprintDialog == null) {
            fingerprintDialog = new FingerprintDialog(getHostActivity());
            fingerprintDialog.setOnDismissListener(this);
            fingerprintDialog.widget.setListener(this);
        }
        return fingerprintDialog;
    }

    public final void dismissFingerprintDialog() {
        if (fingerprintDialog != null) {
            if (fingerprintDialog.isShowing()) {
                fingerprintDialog.dismiss();
            }
            // With the field cleared, the next getFingerprintDialog call builds a new dialog, and
            // onResume no longer reopens it.
            this.fingerprintDialog = null;
        }
    }

    private void hideCvvKeyboard() {
        // Guards the delayed call from hideKeyboardDelayed, which can arrive after detachment or
        // before cvvInput is bound.
        if (!isDetached() && cvvInput != null) {
            ViewUtils.hideKeyboard(cvvInput.getEditText());
        }
    }

    public void setGooglePayLoading(boolean isLoading) {
        // While Google Pay loads, the card pay button stops taking clicks and the CVV field is
        // disabled. setPaymentLoading does the reverse for the card path.
        googlePayButton.setLoading(isLoading);

        payButton.setClickable(!isLoading);

        cvvInput.setEnabled(!isLoading);
    }
}
