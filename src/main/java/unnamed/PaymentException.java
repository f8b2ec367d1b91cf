/*
 * A payment the server declined or could not take, with its error code.
 */
package unnamed;

public class PaymentException extends Exception {

    public final int code;

    public PaymentException(int code, String message) {
        super(message);
        this.code = code;
    }
}
