/*
 * Base of the SDK's payment screens. onCreate makes the presenter with createPresenter and gives it
 * this fragment as its view and the "PAYMENT_DATA" argument as its params. onCreateView inflates
 * getLayoutResId, runs bindViews and applies the SDK's app style; once the view exists the
 * presenter fills it. Activity results go to the presenter, and its services are released when the
 * fragment is destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.portmone.ecomsdk.PortmoneSDK;
import com.portmone.ecomsdk.data.style.AppStyle;

public abstract class BaseFragment<P, A extends BaseActivity<?>> extends Fragment {

    public P presenter;
    private View root;

    public abstract P createPresenter();

    public abstract int getLayoutResId();

    public abstract void bindViews();

    /**
     * Styles the bound views; a null style leaves the layout's look.
     */
    public void applyStyle(AppStyle style) {
    }

    @SuppressWarnings("unchecked")
    public A getHostActivity() {
        return (A) getActivity();
    }

    public Activity getParentActivity() {
        return getActivity();
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    public void hideKeyboard() {
        if (root != null) {
            ViewUtils.hideKeyboard(root);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        BasePaymentPresenter basePresenter = (BasePaymentPresenter) presenter;
        basePresenter.view = this;
        basePresenter.params = (PaymentParams) getArguments().getSerializable("PAYMENT_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(getLayoutResId(), container, false);
        bindViews();
        applyStyle(PortmoneSDK.getAppStyle());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BasePaymentPresenter) presenter).updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((BasePaymentPresenter) presenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BasePaymentPresenter) presenter).releaseServices();
    }
}
