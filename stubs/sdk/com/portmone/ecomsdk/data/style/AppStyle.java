/*
 * Stand-in for com.portmone.ecomsdk.data.style.AppStyle (no registry serves the SDK): the host
 * app's look for the SDK's screens. A colour of -1 is unset; type 1 shows the description as a
 * phone number, type 2 as an account number.
 */
package com.portmone.ecomsdk.data.style;

public class AppStyle {

    public TextStyle titleTextStyle;
    public int toolbarColor = -1;
    public TextStyle buttonStyle;
    public TextStyle paymentDivider;
    public TextStyle blockTitleTextStyle;
    public int type;
    public TextStyle editTextStyle;
    public TextStyle fingerprintButton;

    public TextStyle getTitleTextStyle() {
        return titleTextStyle;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public TextStyle getButtonStyle() {
        return buttonStyle;
    }

    public TextStyle getPaymentDivider() {
        return paymentDivider;
    }

    public TextStyle getBlockTitleTextStyle() {
        return blockTitleTextStyle;
    }

    public int getType() {
        return type;
    }

    public TextStyle getEditTextStyle() {
        return editTextStyle;
    }

    public TextStyle getFingerprintButton() {
        return fingerprintButton;
    }
}
