// Stand-in for the support library's ActionBar: the members PodcastPreferences calls, on the
// framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the action bar. */
    public void show() {
        bar.show();
    }

    /** Whether the action bar is showing. */
    public boolean isShowing() {
        return bar.isShowing();
    }

    /** Shows the Up arrow (display home as up). */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows the title. */
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** Shows the custom view. */
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** Sets the title from a string resource. */
    public void setTitle(int resId) {
        bar.setTitle(resId);
    }
}
