/*
 * Base of the SDK's payment presenters: the view it fills and the params it pays. The hooks do
 * nothing here; presenters with views, services or activity results of their own override them.
 */
package unnamed;

import android.content.Intent;

public abstract class BasePaymentPresenter<V, P extends PaymentParams> {

    public V view;
    public P params;

    public void updateView() {
    }

    public void releaseServices() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onIconClick() {
    }

    /**
     * A CVV is three digits.
     */
    public boolean validateCvv(String cvv) {
        return cvv != null && cvv.matches("\\d{3}");
    }
}
