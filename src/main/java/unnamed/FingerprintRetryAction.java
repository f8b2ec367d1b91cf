/*
 * Offered by the host after fingerprint identification failed: its message says so, and the
 * action resumes identification and shows the fingerprint button and dialog again.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.portmone.ecomsdk.R;

public class FingerprintRetryAction implements View.OnClickListener {

    public final String message;
    private final TokenPaymentFragment fragment;

    public FingerprintRetryAction(TokenPaymentFragment fragment, Context context) {
        this.fragment = fragment;
        this.message = context.getString(R.string.token_payment_fingerprint_failed);
    }

    @Override
    public void onClick(View v) {
        ((TokenPaymentPresenter) fragment.presenter).fingerprintIdentify.resumeIdentify();
        fragment.showFingerprint(true);
    }
}
