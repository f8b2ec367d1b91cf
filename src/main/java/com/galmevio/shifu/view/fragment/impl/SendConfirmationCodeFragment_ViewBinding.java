/*
 * Connects a SendConfirmationCodeFragment to its layout. The constructor stores the phone-number
 * input, its fixed-prefix text, the info text, the confirm button and two containers in the
 * fragment. Clicks on the confirm button, the phone-code container and the skip button go through
 * debouncing listeners to fragment handlers. Those three clicked views are also kept here, so
 * unbind can still reach them to clear their listeners after it nulls the fragment's fields. A
 * second unbind throws.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

public final class SendConfirmationCodeFragment_ViewBinding implements Unbinder {
    private SendConfirmationCodeFragment target;

    /**
     * Holds the confirm button so unbind can clear its click listener.
     */
    private View view2131363221;

    private View view7f0a0137;

    private View view7f0a0377;

    public SendConfirmationCodeFragment_ViewBinding(final SendConfirmationCodeFragment target, View source) {
        this.target = target;

        View view;
        target.mStaticPartOfPhoneNumberInput = Utils.findRequiredViewAsType(source, R.id.staticNumberPart, "field 'mStaticPartOfPhoneNumberInput'", TextView.class);
        target.mPhoneNumberInputView = Utils.findRequiredViewAsType(source, R.id.phoneNumberInput, "field 'mPhoneNumberInputView'", EditText.class);
        // The description names both the field and the handler this view feeds, and it appears in
        // the exception if confirmationBtn is missing.
        view = Utils.findRequiredView(source, R.id.confirmationBtn, "field 'mConfirm' and method 'sendConfirmationCode$carnemeat_1_3_redesign_eappRelease'");
        target.mConfirm = Utils.castView(view, R.id.confirmationBtn, "field 'mConfirm'", TextView.class);
        view2131363221 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendConfirmationCode$carnemeat_1_3_redesign_eappRelease();
            }
        });
        target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
        // Cast to TextView, so the layout must provide a TextView under this id or construction
        // fails.
        target.staticNumberPartContainer = Utils.findRequiredViewAsType(source, R.id.staticNumberPartContainer, "field 'staticNumberPartContainer'", TextView.class);
        // castView requires a ConstraintLayout here and throws for any other view type.
        view = Utils.findRequiredView(source, R.id.phoneCodeContainer, "field 'phoneCodeContainer' and method 'onNumberClick'");
        target.phoneCodeContainer = Utils.castView(view, R.id.phoneCodeContainer, "field 'phoneCodeContainer'", ConstraintLayout.class);
        view7f0a0377 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumberClick();
            }
        });
        // The skip button is only listened to and is never stored on the fragment.
        view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.btn_skip, "method 'onBtnSkipClick'");
        view7f0a0137 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnSkipClick();
            }
        });
    }

    @Override
    public void unbind() {
        SendConfirmationCodeFragment target = this.target;
        if(target==null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else so a repeat call fails at the check above.
        this.target = null;

        target.mStaticPartOfPhoneNumberInput = null;
        target.mPhoneNumberInputView = null;
        target.mConfirm = null;
        target.mInfo = null;
        target.staticNumberPartContainer = null;
        target.phoneCodeContainer = null;

        // The listeners are cleared after the fragment's fields, so a tap after unbind can no
        // longer call a handler that would find those fields null.
        view2131363221.setOnClickListener(null);
        view2131363221 = null;
        view7f0a0377.setOnClickListener(null);
        view7f0a0377 = null;
        view7f0a0137.setOnClickListener(null);
        view7f0a0137 = null;
    }
}
