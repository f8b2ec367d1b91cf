/*
 * Outcome of confirming a Google Pay payment of amount 0: the confirmed result goes to the host's
 * onResultReceived, an error to its onPaymentError.
 */
package unnamed;

import com.portmone.ecomsdk.data.GooglePaymentParams;

public class GooglePayResultCallback implements ServiceCallback {

    private final TokenPaymentPresenter presenter;

    public GooglePayResultCallback(TokenPaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(Throwable error) {
        presenter.view.getPaymentView().onPaymentError(error);
    }

    @Override
    public void onResult(PaymentResult paymentResult) {
        presenter.view.getPaymentView().onResultReceived(paymentResult,
                new GooglePaymentParams(presenter.params), null);
    }
}
