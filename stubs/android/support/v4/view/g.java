// Stand-in for the support library's shrunk MenuItemCompat: collapsing and expanding an item's
// action view.
package android.support.v4.view;

import android.view.MenuItem;

public final class g {

    private g() {
    }

    /** Collapses the item's action view. */
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }

    /** Expands the item's action view. */
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }
}
