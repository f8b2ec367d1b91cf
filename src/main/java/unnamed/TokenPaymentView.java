/*
 * The token payment screen as its presenter sees it.
 */
package unnamed;

import android.app.Activity;

public interface TokenPaymentView {

    void setCardData(String cardNumber, String bankId);

    Activity getParentActivity();

    boolean isDetached();

    void setPaymentLoading(boolean isLoading);

    ResultView<PaymentResult> getPaymentView();

    void onPaymentReset();
}
