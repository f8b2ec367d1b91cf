/*
 * State of a FragmentContainerActivity, read from the extras that FragmentContainerActivity.createIntent
 * writes: the payment params, whether a receipt follows a success, and whether the error screen
 * lets the user return to the payment details.
 */
package unnamed;

import android.os.Bundle;

public class ContainerState {

    public PaymentParams params;
    public boolean showReceipt;
    public boolean returnToDetails;

    public void readExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        params = (PaymentParams) extras.getSerializable("PAYMENT_DATA");
        showReceipt = extras.getBoolean("SHOW_RECEIPT_SCREEN");
        returnToDetails = extras.getBoolean("RETURN_TO_DETAILS_AFTER_ERROR_ENABLED");
    }
}
