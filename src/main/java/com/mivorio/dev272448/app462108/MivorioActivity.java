package com.mivorio.dev272448.app462108;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view and the toolbar, offers Up to the launcher and
 * records a page view on each start.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells which kind of theme the app uses.
     */
    public static class ThemeChecker {
        /** The app theme (AppTheme) is built on the framework's Material theme. */
        private static final String APP_THEME_KIND = "material";

        public boolean isTheme(Context context, String kind) {
            // The context is not consulted; only "material", in any case, returns true.
            return APP_THEME_KIND.equalsIgnoreCase(kind);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar is looked up, or findViewById cannot find
        // R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            // The support action bar is the framework one built on the toolbar.
            ActionBar actionBar = getActionBar();
            if (actionBar != null && isParentReachable()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // The app customises no colours, so screens keep their layouts' colours.
        onToolbarSwatchReady(-1, -1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A page view is recorded on every start, including returns from other screens, and not
        // only on creation.
        AnalyticsTracker.trackPageView(getActivityTypeForAnalytics());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every screen's stop pauses ads, and they stay paused until PlaybackController.resume()
        // is called.
        PlaybackController.onActivityStopped(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to the launcher.
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        if (item.getItemId() == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes a screen's menu set-up after it inflated its own items; the base adds none.
     *
     * @return the framework's answer, true so the menu is shown
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addItems) {
        // inflater and addItems are ignored here; subclasses inflate their own items before
        // calling this.
        return super.onCreateOptionsMenu(menu);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Sets the screen's layout; called from onCreate before the toolbar is looked up. */
    protected abstract void setContentView();

    /** Whether the screen shows Up, which returns to the launcher. */
    protected boolean isParentReachable() {
        return false;
    }

    /** Class names of the screens this one can be reached from. */
    public String[] getParentClassNamesArray() {
        // An empty array, never null, means the screen has no listed parents.
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /** Whether the layout's R.id.toolbar becomes the action bar. */
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Gives the toolbar and theme colours to use; -1 for a colour the app does not customise.
     */
    protected void onToolbarSwatchReady(int toolbarColor, int themeColor) {
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    /** The type recorded with this screen's page views. */
    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }
}
