/*
 * Stand-in for com.portmone.ecomsdk.ui.widget.FingerprintWidget (no registry serves the SDK): the
 * fingerprint prompt's text: touch the sensor (0), recognised (1), not recognised (2).
 */
package com.portmone.ecomsdk.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.portmone.ecomsdk.R;

public class FingerprintWidget extends TextView {

    /** The screen that shows the prompt. */
    public interface Listener {
    }

    private static final int[] STATUS_TEXTS = {R.string.token_payment_fingerprint_touch,
            R.string.token_payment_fingerprint_recognised, R.string.token_payment_fingerprint_not_recognised};

    public FingerprintWidget(Context context) {
        super(context);
        setStatus(0);
    }

    /** The stand-in has nothing to report to it. */
    public void setListener(Listener listener) {
    }

    public void setStatus(int status) {
        setText(STATUS_TEXTS[status]);
    }
}
