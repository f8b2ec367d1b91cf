/*
 * Outcome of a payment: the bill the payment server answered with. Serializable, so the result
 * screens keep it in their arguments.
 */
package unnamed;

import com.portmone.ecomsdk.data.Bill;

import java.io.Serializable;

public class PaymentResult implements Serializable {

    public final Bill bill;

    public PaymentResult(Bill bill) {
        this.bill = bill;
    }

    public double getAmount() {
        return bill.amount;
    }
}
