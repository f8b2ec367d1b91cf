/*
 * Outcome of a payment with a saved card token, with the card data used for the attempt.
 */
package unnamed;

import com.portmone.ecomsdk.data.Bill;

public class TokenResult extends PaymentResult {

    public final TokenData tokenData;

    public TokenResult(Bill bill, TokenData tokenData) {
        super(bill);
        this.tokenData = tokenData;
    }

    /**
     * Copies a result so that its card data can be replaced.
     */
    public static class Builder {

        private final Bill bill;
        public TokenData tokenData;

        public Builder(TokenResult source) {
            this.bill = source.bill;
            this.tokenData = source.tokenData;
        }

        public TokenResult build() {
            return new TokenResult(bill, tokenData);
        }
    }
}
