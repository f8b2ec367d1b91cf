/*
 * The host of a payment screen as its presenter sees it: results and errors of the payment go here.
 */
package unnamed;

public interface ResultView<T extends PaymentResult> {

    void onPaymentError(Throwable error);

    <P extends PaymentParams> void onResultReceived(T result, P paymentParams, TokenData tokenData);

    void onDataLoaded(T result);

    void showResultScreen(PaymentResult result);
}
