// Stand-in for the support library's LinearLayoutManager: position queries and scrolling of the
// vertical RecyclerView stand-in it is set on.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** The first item wholly visible, or RecyclerView.NO_POSITION (also before it is set on a list). */
    public int findFirstCompletelyVisibleItemPosition() {
        return recyclerView != null ? recyclerView.findFirstCompletelyVisible() : RecyclerView.NO_POSITION;
    }

    /** Scrolls the list so the item is at its top, as far as the content allows, at the next layout. */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPositionInternal(position);
        }
    }
}
