// Stand-in for the support library's ActionBar: the shrunk members PodcastPreferences calls, on the
// framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the action bar. */
    public void a() {
        bar.show();
    }

    /** Whether the action bar is showing. */
    public boolean b() {
        return bar.isShowing();
    }

    /** Shows the Up arrow (display home as up). */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows the title. */
    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** Shows the custom view. */
    public void c(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** Sets the title from a string resource. */
    public void a(int resId) {
        bar.setTitle(resId);
    }
}
