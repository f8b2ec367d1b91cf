/*
 * Outcome of confirming a token payment of amount 0: the confirmed result, with the card data of
 * the attempt, goes to the host's onResultReceived, an error to its onPaymentError.
 */
package unnamed;

public class TokenResultCallback implements ServiceCallback {

    private final TokenPaymentPresenter presenter;

    public TokenResultCallback(TokenPaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(Throwable error) {
        presenter.view.getPaymentView().onPaymentError(error);
    }

    @Override
    public void onResult(PaymentResult paymentResult) {
        TokenResult.Builder builder = new TokenResult.Builder((TokenResult) paymentResult);
        builder.tokenData = presenter.tokenData;
        presenter.view.getPaymentView().onResultReceived(builder.build(),
                presenter.params, presenter.tokenData);
    }
}
