/*
 * Outcome of a service call: a result, or the error that stopped it.
 */
package unnamed;

public interface ServiceCallback {

    void onError(Throwable error);

    void onResult(PaymentResult paymentResult);
}
