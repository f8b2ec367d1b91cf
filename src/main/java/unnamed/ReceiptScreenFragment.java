/*
 * The receipt after a successful payment: amount, currency and bill.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.Bill;

public class ReceiptScreenFragment extends Fragment {

    /**
     * The result is stored as a Serializable argument under the key RESULT, so it is kept when the
     * system recreates the fragment; onCreateView reads it back under the same key.
     */
    public static ReceiptScreenFragment newInstance(PaymentResult result) {
        Bundle args = new Bundle();
        args.putSerializable("RESULT", result);
        ReceiptScreenFragment fragment = new ReceiptScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so this screen must be built through
        // newInstance.
        Bill bill = ((PaymentResult) requireArguments().getSerializable("RESULT")).bill;
        TextView text = new TextView(getContext());
        // token_payment_receipt is filled with the amount, the currency and the billId, in that
        // order.
        text.setText(getString(R.string.token_payment_receipt, bill.amount, bill.currency, bill.billId));
        return text;
    }
}
