/*
 * The card data of one payment attempt: the card number (a saved card's mask), its token when
 * known, and the CVV.
 */
package unnamed;

import java.io.Serializable;

public class TokenData implements Serializable {

    public final String cardNumber;
    public final String token;
    public final String cvv;

    public TokenData(String cardNumber, String token, String cvv) {
        this.cardNumber = cardNumber;
        this.token = token;
        this.cvv = cvv;
    }
}
