/*
 * Hosts the steps of a payment flow in one fragment container, under a toolbar with a title, a
 * close button and a divider that reacts to scrolling. It reports the final outcome both to the
 * launching activity and to the PortmoneSDK payment callback. onCreate adds the screen from the
 * abstract createFragment as "START_SCREEN", and later screens replace it through showFragment,
 * each pushed under its own tag. The close button's activated flag decides whether close and back
 * pop to an earlier screen or finish the activity. That flag and the top back-stack tag are saved
 * and restored across recreation, and the title follows whichever TitledFragment is shown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.portmone.ecomsdk.PortmoneSDK;
import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.style.AppStyle;

import java.io.Serializable;

public abstract class FragmentContainerActivity<T extends PaymentResult> extends BaseActivity<ContainerState>
        implements ResultView<T>, View.OnClickListener, FragmentManager.OnBackStackChangedListener, ResultHandler<T> {

    public ImageView closeButton;
    public TextView titleView;
    public ScrollView scrollView;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleWrapper before anything else in the activity uses
        // it.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public ContainerState createViewState() {
        return new ContainerState();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fragment_container;
    }

    public ScrollView getScrollView(){
        return this.scrollView;
    }

    public void setBackButtonActivated(boolean isActivated) {
        // The activated flag is the one switch between navigating back inside the flow and
        // finishing. onSaveInstanceState persists it.
        if (closeButton.isActivated() == isActivated) {
            return;
        }
        closeButton.setActivated(isActivated);
    }

    @Override
    public void setupToolbar() {

        // closeButton, titleView and scrollView stay null until this runs. onClick, onBackPressed,
        // onCreate and onSaveInstanceState all read them.
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.txt_fragment_container_title);

        scrollView = (ScrollView) findViewById(R.id.sv_fragment_container);

        final View divider = findViewById(R.id.divider_fragment_container);

        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                // The divider shows once the content leaves the top and hides again at scroll 0.
                // INVISIBLE keeps its layout space, so the content does not shift when it toggles.
                if (scrollView.getScrollY() != 0 && divider.getVisibility() != View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                } else if (scrollView.getScrollY() == 0) {
                    divider.setVisibility(View.INVISIBLE);
                }
            });
        }

        AppStyle appStyle = PortmoneSDK.getAppStyle();

        // Without an app style, the toolbar keeps its layout look. The close icon takes the title
        // text colour, and a toolbar colour of -1 is skipped.
        if (appStyle != null) {
            if (appStyle.getTitleTextStyle() != null) {
                ViewStyler.applyTextStyle(titleView, appStyle.getTitleTextStyle());
                closeButton.setColorFilter(appStyle.getTitleTextStyle().getTextColor());
            }
            if (appStyle.getToolbarColor() != -1) {
                findViewById(R.id.toolbar).setBackgroundColor(appStyle.getToolbarColor());
            }
        }

    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_close) {
            // When activated, close pops back inside the flow. Otherwise it ends the activity.
            if (closeButton.isActivated()) {
                navigateBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows exactly the same rule as the close button.
        if (closeButton.isActivated()) {
            navigateBack();
        } else {
            finish();
        }
    }

    @Override
    public void navigateBack() {
        // If a "COMMISSION" fragment exists but is hidden, the stack pops down to that entry; flag
        // 0 keeps the entry itself. Otherwise it pops to the start screen and deactivates the
        // button, so the next close finishes.
        Fragment commission = getHostFragmentManager().findFragmentByTag("COMMISSION");
        if (commission != null && commission.isHidden()) {
            getHostFragmentManager().popBackStack("COMMISSION", 0);
        } else {
            closeButton.setActivated(false);
            getHostFragmentManager().popBackStack("START_SCREEN", 0);
        }

        // Removing the listener before adding it keeps a single registration however often this
        // runs. The title is then refreshed once per change.
        getHostFragmentManager().removeOnBackStackChangedListener(this);
        getHostFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        // Reads the fragment now in the container and takes its title. A fragment that is not a
        // TitledFragment leaves the previous title in place.
        Fragment fragment = getHostFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof TitledFragment) {
            titleView.setText(((TitledFragment) fragment).getTitleResId());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without params no start screen is added.
        if (getState().params == null) {
            return;
        }
        // On recreation, the fragment manager has already restored its fragments. If the one saved
        // under the top tag is found, only the button flag and the title are restored, which
        // avoids adding a second start screen.
        if (savedInstanceState != null) {
            setBackButtonActivated(savedInstanceState.getBoolean("BACK_BUTTON_ACTIVATED"));
            String tag = savedInstanceState.getString("FRAGMENT_TAG");
            Fragment fragment = getHostFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                if (fragment instanceof TitledFragment) {
                    titleView.setText(((TitledFragment) fragment).getTitleResId());
                }
                return;
            }
        }

        FragmentTransaction transaction = getHostFragmentManager().beginTransaction();
        Fragment fragment = createFragment(getState().params);

        // The first screen's tag and back-stack name are both "START_SCREEN", which navigateBack
        // pops back to.
        transaction.add(R.id.container, fragment, "START_SCREEN");
        if (fragment instanceof TitledFragment) {
            titleView.setText(((TitledFragment) fragment).getTitleResId());
        }
        transaction.addToBackStack("START_SCREEN");
        transaction.commit();
    }

    public abstract Fragment createFragment(Serializable params);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FragmentManager fragmentManager = getHostFragmentManager();
        // The top entry's name equals its fragment's tag, because onCreate and showFragment use
        // one string for both. onCreate relies on this to find the fragment again.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount != 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            outState.putString("FRAGMENT_TAG", backStackEntry.getName());
        }
        outState.putBoolean("BACK_BUTTON_ACTIVATED", closeButton.isActivated());
        super.onSaveInstanceState(outState);
    }

    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onPaymentSuccess(final PaymentResult paymentResult) {
        boolean paidWithGooglePay = paymentResult instanceof GooglePayResult;
        // The SDK callback, when set, gets the bill and whether Google Pay paid it. The caller
        // then receives the same two values as extras with RESULT_OK.
        if (PortmoneSDK.getPaymentCallback() != null) PortmoneSDK.getPaymentCallback().paymentSuccess(paymentResult.bill, paidWithGooglePay);
        Intent intent = new Intent();
        if (paymentResult == null) {
            return;
        }
        intent.putExtra("BILL", paymentResult.bill);
        intent.putExtra("PAID_WITH_GOOGLE_PAY", paidWithGooglePay);
        setResult(Activity.RESULT_OK, intent);
        // Back is deactivated, so close and back finish instead of returning into a completed
        // payment. The receipt replaces the current screen only when the state's showReceipt is
        // set.
        setBackButtonActivated(false);
        if (getState().showReceipt) {
            showFragment(ReceiptScreenFragment.newInstance(paymentResult), ReceiptScreenFragment.class.getName());
        } else {
            finish();
        }
    }

    @Override
    public void onPaymentError(final Throwable error) {

        String errorMessage = error.getMessage();
        // errorCode stays -1 unless the error is a PaymentException, whose own code is used.
        int errorCode = -1;
        if (error instanceof PaymentException) {
            errorCode = ((PaymentException) error).code;
        }
        Intent intent = new Intent();
        intent.putExtra("ERROR_CODE", errorCode);
        intent.putExtra("ERROR_MESSAGE", errorMessage);
        setResult(Activity.RESULT_CANCELED, intent);
        if (PortmoneSDK.getPaymentCallback() != null) PortmoneSDK.getPaymentCallback().paymentError(errorCode, errorMessage);
        setBackButtonActivated(false);
        // The state's returnToDetails flag goes to the error screen along with the message and
        // code.
        showFragment(ErrorScreenFragment.newInstance(errorMessage, errorCode, getState().returnToDetails), ErrorScreenFragment.class.getName());
    }

    /**
     * A null fragment does nothing. Otherwise it replaces the container content and pushes the
     * change under the tag, so back-stack names equal fragment tags. commitAllowingStateLoss lets
     * results that arrive after onSaveInstanceState still switch screens.
     */
    public <F extends Fragment> void showFragment(final F fragment, final String tag) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getHostFragmentManager().beginTransaction();
        transaction.replace(getContainerId(), fragment, tag);
        if (fragment instanceof TitledFragment) {
            titleView.setText(((TitledFragment) fragment).getTitleResId());
        }
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
        onFragmentShown();
    }

    @Override
    public void onDataLoaded(final T result) {
        // Loaded data or a received result means there is now an earlier screen to return to, so
        // close and back navigate back.
        setBackButtonActivated(true);
    }

    @Override
    public <P extends PaymentParams> void onResultReceived(final T result, final P paymentParams, TokenData tokenData) {
        setBackButtonActivated(true);
    }

    @Override
    public void showResultScreen(final PaymentResult result) {
        showFragment(ResultScreenFragment.newInstance(result), ResultScreenFragment.class.getName());
        // The flag is set after the switch, so close and back afterwards return to the previous
        // screen.
        setBackButtonActivated(true);
    }

    public static <T extends PaymentParams, A extends FragmentContainerActivity> Intent createIntent(Context context, Class<A> intentClass, T params, boolean showReceipt, boolean returnEnabled) {
        // Packs the params under "PAYMENT_DATA" plus the receipt and return-after-error flags, all
        // under the key strings shown.
        Intent intent = new Intent(context, intentClass);
        intent.putExtra("PAYMENT_DATA", params);
        intent.putExtra("SHOW_RECEIPT_SCREEN", showReceipt);
        intent.putExtra("RETURN_TO_DETAILS_AFTER_ERROR_ENABLED", returnEnabled);
        return intent;
    }

}
