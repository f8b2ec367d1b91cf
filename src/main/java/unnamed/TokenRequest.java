/*
 * Body of a token payment: the payee, the card (a saved card's mask), the currency and the amount.
 */
package unnamed;

public class TokenRequest {

    public final String payeeId;
    public final String cardNumber;
    public final String currency;
    public final double amount;

    public TokenRequest(String payeeId, String cardNumber, String currency, double amount) {
        this.payeeId = payeeId;
        this.cardNumber = cardNumber;
        this.currency = currency;
        this.amount = amount;
    }
}
