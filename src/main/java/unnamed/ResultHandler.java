/*
 * The host of a payment flow as its screens see it: it ends the flow with a success or returns to
 * an earlier screen.
 */
package unnamed;

public interface ResultHandler<T extends PaymentResult> {

    void onPaymentSuccess(PaymentResult paymentResult);

    void navigateBack();
}
