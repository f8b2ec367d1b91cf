/*
 * Base of the SDK's activities. onCreate makes the view state with createViewState and fills it from
 * the intent extras, then sets the layout from getLayoutResId and runs setupToolbar, so subclasses
 * find their state and toolbar views ready once super.onCreate returns. The fragment manager saves
 * and restores the shown fragments across recreation.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public abstract class BaseActivity<S extends ContainerState> extends AppCompatActivity {

    private S state;

    public abstract S createViewState();

    public abstract int getLayoutResId();

    public abstract void setupToolbar();

    public S getState() {
        return state;
    }

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Runs after a new screen replaces the shown one; the keyboard of the previous screen closes.
     */
    public void onFragmentShown() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ViewUtils.hideKeyboard(focus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = createViewState();
        state.readExtras(getIntent().getExtras());
        setContentView(getLayoutResId());
        setupToolbar();
    }
}
