/*
 * Outcome of a Google Pay payment.
 */
package unnamed;

import com.portmone.ecomsdk.data.Bill;

public class GooglePayResult extends PaymentResult {

    public GooglePayResult(Bill bill) {
        super(bill);
    }
}
