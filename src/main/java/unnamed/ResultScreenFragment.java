/*
 * A payment's result: its bill and the bill's status.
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

public class ResultScreenFragment extends Fragment {

    /**
     * The result is stored under RESULT, the key onCreateView reads, so the screen can be rebuilt
     * from its arguments alone.
     */
    public static ResultScreenFragment newInstance(PaymentResult result) {
        Bundle args = new Bundle();
        args.putSerializable("RESULT", result);
        ResultScreenFragment fragment = new ResultScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when the fragment has no arguments, so the fragment must come
        // from newInstance.
        Bill bill = ((PaymentResult) requireArguments().getSerializable("RESULT")).bill;
        TextView text = new TextView(getContext());
        // token_payment_result gets the billId first and the status second, and its placeholders
        // must follow that order.
        text.setText(getString(R.string.token_payment_result, bill.billId, bill.status));
        return text;
    }
}
