/*
 * Body of a Google Pay payment: the Google Pay token, the payee, the currency and the amount.
 */
package unnamed;

public class GooglePayRequest {

    public final String token;
    public final String payeeId;
    public final String currency;
    public final double amount;

    public GooglePayRequest(String token, String payeeId, String currency, double amount) {
        this.token = token;
        this.payeeId = payeeId;
        this.currency = currency;
        this.amount = amount;
    }
}
