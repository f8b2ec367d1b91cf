/*
 * Stand-in for com.portmone.ecomsdk.ui.widget.InputWidget (no registry serves the SDK): a text input
 * with an optional icon after it. Its hint comes from android:hint. With an OnValidateListener set,
 * every change is reported, the error text shows while the entered text is invalid, and isValid
 * asks the listener.
 */
package com.portmone.ecomsdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.portmone.ecomsdk.data.style.TextStyle;

import java.util.Locale;

import unnamed.ViewStyler;

public class InputWidget extends LinearLayout {

    public interface OnValidateListener {
        boolean onInputValidate(InputWidget inputWidget, String text);

        void onInputChanged(InputWidget inputWidget);
    }

    public interface OnIconClickListener {
        void onInputIconClick(InputWidget inputWidget);
    }

    private final EditText editText;
    private final ImageView icon;
    private OnValidateListener onValidateListener;
    private String errorText;

    public InputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(attributes.getText(0));
        attributes.recycle();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onValidateListener != null) {
                    editText.setError(s.length() == 0 || isValid() ? null : errorText);
                    onValidateListener.onInputChanged(InputWidget.this);
                }
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** The number without the spaces of its formatting. */
    public String getRawCardNumber() {
        return getText().replace(" ", "");
    }

    public void setAmountText(double amount) {
        setText(String.format(Locale.US, "%.2f", amount));
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void makeReadOnly() {
        editText.setKeyListener(null);
        editText.setFocusable(false);
    }

    public void setIcon(int drawableRes, OnIconClickListener listener) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(VISIBLE);
        icon.setOnClickListener(listener == null ? null : v -> listener.onInputIconClick(this));
    }

    public void setStyle(TextStyle style) {
        applyStyle(style, true);
    }

    /** Colours the text and, when tintIcon is set, the icon; a card brand logo keeps its colours. */
    public void applyStyle(TextStyle style, boolean tintIcon) {
        ViewStyler.applyTextStyle(editText, style);
        if (tintIcon && style != null && style.getTextColor() != -1) {
            icon.setColorFilter(style.getTextColor());
        }
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setOnValidateListener(OnValidateListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public boolean isValid() {
        return onValidateListener == null || onValidateListener.onInputValidate(this, getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}
