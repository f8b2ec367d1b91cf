/*
 * The fingerprint prompt: a FingerprintWidget that shows the identification status.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.portmone.ecomsdk.ui.widget.FingerprintWidget;

public class FingerprintDialog extends Dialog {

    public final FingerprintWidget widget;

    public FingerprintDialog(Context context) {
        super(context);
        widget = new FingerprintWidget(context);
        setContentView(widget);
    }

    /**
     * 1 = recognised, 2 = not recognised.
     */
    public void setStatus(int status) {
        widget.setStatus(status);
    }
}
