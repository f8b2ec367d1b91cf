/*
 * Stand-in for the Portmone SDK's text styles (no registry serves the SDK): a text colour, -1 when
 * unset.
 */
package com.portmone.ecomsdk.data.style;

public class TextStyle {

    public int textColor = -1;

    public int getTextColor() {
        return textColor;
    }
}
