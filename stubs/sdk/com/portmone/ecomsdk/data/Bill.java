/*
 * Stand-in for the Portmone SDK's bill (no registry serves the SDK): the payment server's answer to
 * a payment, as Gson reads it. A declined bill carries an error code and message.
 */
package com.portmone.ecomsdk.data;

import java.io.Serializable;

public class Bill implements Serializable {

    public String billId;
    public double amount;
    public String currency;
    public String status;
    public int errorCode;
    public String errorMessage;
}
