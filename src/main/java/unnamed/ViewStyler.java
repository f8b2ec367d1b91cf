/*
 * Applies the SDK's app style to views. A null style, or a colour of -1, leaves the view as the
 * layout has it.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.style.TextStyle;
import com.portmone.ecomsdk.ui.widget.InputWidget;

public final class ViewStyler {

    public static void applyTextStyle(TextView view, TextStyle style) {
        if (style != null && style.getTextColor() != -1) {
            view.setTextColor(style.getTextColor());
        }
    }

    /**
     * An amount shown in the input gets the currency after it.
     */
    public static void applyCurrency(Context context, InputWidget input, String currency) {
        if (!isEmpty(input.getText()) && !isEmpty(currency)) {
            input.setText(context.getString(R.string.token_payment_amount_currency, input.getText(), currency));
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
