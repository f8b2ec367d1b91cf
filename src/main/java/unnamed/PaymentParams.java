/*
 * What every payment of the SDK is about: the payee, the bill and its amount. Serializable (and
 * not Parcelable), since it travels as an intent extra and a fragment argument.
 */
package unnamed;

import java.io.Serializable;

public abstract class PaymentParams implements Serializable {

    private final String payeeId;
    private final String billNumber;
    private final String description;
    private final double billAmount;
    private final String billCurrency;

    public PaymentParams(String payeeId, String billNumber, String description, double billAmount, String billCurrency) {
        this.payeeId = payeeId;
        this.billNumber = billNumber;
        this.description = description;
        this.billAmount = billAmount;
        this.billCurrency = billCurrency;
    }

    public PaymentParams(PaymentParams source) {
        this(source.payeeId, source.billNumber, source.description, source.billAmount, source.billCurrency);
    }

    public String getPayeeId() {
        return payeeId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getDescription() {
        return description;
    }

    public double getBillAmount() {
        return billAmount;
    }

    public String getBillCurrency() {
        return billCurrency;
    }
}
