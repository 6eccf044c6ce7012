/*
 * A WebView that takes part in nested scrolling. onTouchEvent turns each vertical drag into a
 * pre-scroll and a scroll dispatch through a NestedScrollingChildHelper, so a nested-scrolling
 * parent can consume part of the motion before and after the WebView scrolls. The
 * NestedScrollingChild methods delegate to that helper. lastMotionY and nestedOffsetY carry over
 * between the events of one gesture and are set afresh on ACTION_DOWN.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    /**
     * Y of the previous touch, corrected by any window offset the parent caused, so the next delta
     * is measured against where the view now is.
     */
    private int lastMotionY;
    private NestedScrollingChildHelper childHelper;
    /**
     * Reused output arrays that the helper fills with window offset and consumed distance. Index 1
     * is the vertical component.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Total on-screen shift of the view during the current gesture. It is added to each incoming
     * event so Y values stay consistent while the view moves.
     */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildHelper();
    }

    private void initChildHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        // 0 is the helper's touch type, matching the type passed in startNestedScroll and
        // stopNestedScroll below.
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.mIsNestedScrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;

        // The copy is taken before the original is shifted below. In MOVE, super therefore gets
        // the unshifted coordinates plus only the offsets gathered in this event.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int y = (int) event.getY();
        // The original event carries the accumulated gesture shift. It is the event super receives
        // for DOWN, UP, CANCEL and pointer actions.
        event.offsetLocation(0, nestedOffsetY);
        // Actions outside these cases reach no super call and return false.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved up and the content should scroll down.
                // For example, last 300 and now 280 gives 20.
                int deltaY = lastMotionY - y;
                // The parent may consume part of the delta first, and deltaY keeps the rest. For
                // example, 20 with 8 consumed leaves 12.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    motionEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                // Subtracting the window offset keeps the next delta relative to the moved view.
                lastMotionY = y - scrollOffset[1];
                // Scrolling is clamped at the top. For example, oldY 5 and deltaY -12 give
                // newScrollY 0, dyConsumed -5 and dyUnconsumed -7, and the -7 is offered to the
                // parent next.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;
                // The unconsumed rest goes to the parent. If the parent moved the view, that
                // offset is folded into lastMotionY, the copy and the gesture total.
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastMotionY -= scrollOffset[1];
                    motionEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // The WebView's own scrolling comes from super handling the copied event.
                // newScrollY is used only to split consumed from unconsumed distance.
                returnValue = super.onTouchEvent(motionEvent);
                break;
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                // Starts nested scrolling on the vertical axis for this gesture.
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // A second finger going down or up also ends nested scrolling, and only a new DOWN
                // starts it again.
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;
        }
        // The copy is recycled only after super has read it, whatever the action.
        motionEvent.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }
}
