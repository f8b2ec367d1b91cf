/*
 * The error that ended a payment, with its code. When returning to the details after an error is
 * enabled, it activates the host's back button, so close and back return to the payment details.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.portmone.ecomsdk.R;

public class ErrorScreenFragment extends Fragment {

    public static ErrorScreenFragment newInstance(String errorMessage, int errorCode, boolean returnToDetails) {
        Bundle args = new Bundle();
        args.putString("ERROR_MESSAGE", errorMessage);
        args.putInt("ERROR_CODE", errorCode);
        args.putBoolean("RETURN_TO_DETAILS", returnToDetails);
        ErrorScreenFragment fragment = new ErrorScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setText(getString(R.string.token_payment_error, requireArguments().getInt("ERROR_CODE"),
                requireArguments().getString("ERROR_MESSAGE")));
        return text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (requireArguments().getBoolean("RETURN_TO_DETAILS")) {
            ((FragmentContainerActivity<?>) requireActivity()).setBackButtonActivated(true);
        }
    }
}
