/*
 * Stand-in for com.portmone.ecomsdk.ui.widget.CvvInputWidget (no registry serves the SDK): the CVV
 * input, hidden digits with a Done key.
 */
package com.portmone.ecomsdk.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

public class CvvInputWidget extends InputWidget {

    public CvvInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
