// Stand-in for the support library's AppCompatActivity, built on the framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The framework fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        // Gives the framework manager, unlike the support library, which gives its own support
        // FragmentManager.
        return getFragmentManager();
    }

    /** Makes the toolbar this activity's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The framework action bar wrapped, or null when the activity has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar != null ? new ActionBar(bar) : null;
    }

    /** Retains what {@link #onRetainCustomNonConfigurationInstance()} gives across a configuration change. */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }
}
