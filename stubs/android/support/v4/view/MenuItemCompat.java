// Stand-in for the support library's MenuItemCompat: collapsing and expanding an item's
// action view.
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {

    private MenuItemCompat() {
    }

    /** Collapses the item's action view. */
    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }

    /** Expands the item's action view. */
    public static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }
}
