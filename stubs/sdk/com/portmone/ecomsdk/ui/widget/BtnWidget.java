/*
 * Stand-in for com.portmone.ecomsdk.ui.widget.BtnWidget (no registry serves the SDK): a button that
 * shows a processing label while loading.
 */
package com.portmone.ecomsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.style.TextStyle;

import unnamed.ViewStyler;

public class BtnWidget extends Button {

    private final CharSequence label;
    private boolean loading;

    public BtnWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void setStyle(TextStyle style) {
        ViewStyler.applyTextStyle(this, style);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            setText(R.string.token_payment_processing);
        } else {
            setText(label);
        }
    }
}
