// Stand-in for the support library's NestedScrollingChildHelper: passes a view's nested scrolls to
// the ancestor that accepts them, through the framework ViewParent calls. Scroll types: 0 touch,
// 1 non-touch.
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingChildHelper {
    private final View view;
    /** The accepting parent per scroll type. */
    private final ViewParent[] parents = new ViewParent[2];
    private final int[] location = new int[2];
    public boolean mIsNestedScrollingEnabled;

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    /**
     * Turning this off leaves a running nested scroll going. The library stops it first.
     */
    public void setNestedScrollingEnabled(boolean enabled) {
        mIsNestedScrollingEnabled = enabled;
    }

    /** Whether a parent accepted a nested scroll of this type. */
    public boolean hasNestedScrollingParent(int type) {
        return parents[type] != null;
    }

    /** Finds the first ancestor that accepts the scroll; true when one does. */
    public boolean startNestedScroll(int axes, int type) {
        if (hasNestedScrollingParent(type)) {
            return true;
        }
        if (mIsNestedScrollingEnabled) {
            View child = view;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                // Every scroll type goes to the framework call here. The library asks a plain
                // ViewParent only about touch scrolls and refuses non-touch ones.
                if (p.onStartNestedScroll(child, view, axes)) {
                    parents[type] = p;
                    p.onNestedScrollAccepted(child, view, axes);
                    return true;
                }
                if (p instanceof View) {
                    child = (View) p;
                }
            }
        }
        return false;
    }

    /** Ends the nested scroll of this type. */
    public void stopNestedScroll(int type) {
        ViewParent parent = parents[type];
        if (parent != null) {
            parent.onStopNestedScroll(view);
            parents[type] = null;
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        ViewParent parent = parents[0];
        if (mIsNestedScrollingEnabled && parent != null
                && (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0)) {
            startLocation(offsetInWindow);
            parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            endLocation(offsetInWindow);
            return true;
        }
        clear(offsetInWindow);
        return false;
    }

    /** True when the parent consumed part of the scroll, which it reports in consumed. */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        ViewParent parent = parents[0];
        if (mIsNestedScrollingEnabled && parent != null && (dx != 0 || dy != 0)) {
            if (consumed == null) {
                consumed = new int[2];
            }
            consumed[0] = 0;
            consumed[1] = 0;
            startLocation(offsetInWindow);
            parent.onNestedPreScroll(view, dx, dy, consumed);
            endLocation(offsetInWindow);
            return consumed[0] != 0 || consumed[1] != 0;
        }
        clear(offsetInWindow);
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        ViewParent parent = parents[0];
        return mIsNestedScrollingEnabled && parent != null
                && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        ViewParent parent = parents[0];
        return mIsNestedScrollingEnabled && parent != null
                && parent.onNestedPreFling(view, velocityX, velocityY);
    }

    private void startLocation(int[] offsetInWindow) {
        if (offsetInWindow != null) {
            view.getLocationInWindow(location);
        }
    }

    /** Puts how far the parent moved this view in the window into offsetInWindow. */
    private void endLocation(int[] offsetInWindow) {
        if (offsetInWindow != null) {
            int x = location[0];
            int y = location[1];
            view.getLocationInWindow(location);
            offsetInWindow[0] = location[0] - x;
            offsetInWindow[1] = location[1] - y;
        }
    }

    private static void clear(int[] offsetInWindow) {
        if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
    }
}
