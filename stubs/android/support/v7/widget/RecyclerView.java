// Stand-in for the support library's RecyclerView: a vertical, scrollable list that creates and
// binds one row per adapter item (no recycling), applies item decoration offsets around each row and
// lets decorations draw under and over the rows.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private final int touchSlop;
    private Adapter adapter;
    private int contentHeight;
    private int pendingScrollPosition = NO_POSITION;
    private float lastTouchY;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Rows are all laid out anyway; kept for callers. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        layoutManager.recyclerView = this;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        bindRows();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public ViewHolder getChildViewHolder(View child) {
        return ((LayoutParams) child.getLayoutParams()).holder;
    }

    public int getChildLayoutPosition(View child) {
        return getChildViewHolder(child).position;
    }

    /** Binds a row per item, reusing the rows there are, adding and removing the difference. */
    void bindRows() {
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        for (int position = 0; position < count; position++) {
            ViewHolder holder;
            if (position < getChildCount()) {
                holder = getChildViewHolder(getChildAt(position));
            } else {
                // The view type is always 0 in this stub, where the library passes the adapter's
                // getItemViewType for the position; there is no such method on this stub's
                // Adapter.
                holder = adapter.onCreateViewHolder(this, 0);
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                LayoutParams lp = params == null ? generateDefaultLayoutParams()
                        : params instanceof LayoutParams ? (LayoutParams) params
                        : generateLayoutParams(params);
                lp.holder = holder;
                addView(holder.itemView, lp);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
        }
        requestLayout();
        invalidate();
    }

    void scrollToPositionInternal(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    /** The first row lying wholly inside the visible area, or NO_POSITION. */
    int findFirstCompletelyVisible() {
        int top = getScrollY() + getPaddingTop();
        int bottom = getScrollY() + getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= top && child.getBottom() <= bottom && child.getHeight() > 0) {
                return i;
            }
        }
        return NO_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.insets;
            insets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                Rect offsets = new Rect();
                decoration.getItemOffsets(offsets, child, this, state);
                insets.left += offsets.left;
                insets.top += offsets.top;
                insets.right += offsets.right;
                insets.bottom += offsets.bottom;
            }
            int usedWidth = horizontalPadding + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
            child.measure(getChildMeasureSpec(widthMeasureSpec, usedWidth, lp.width),
                    getChildMeasureSpec(unspecified, 0, lp.height));
            width = Math.max(width, child.getMeasuredWidth() + usedWidth);
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
        }
        contentHeight = height;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin + lp.insets.left;
            y += lp.insets.top + lp.topMargin;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin + lp.insets.bottom;
        }
        if (pendingScrollPosition != NO_POSITION && pendingScrollPosition < getChildCount()) {
            View child = getChildAt(pendingScrollPosition);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            scrollTo(0, child.getTop() - lp.topMargin - lp.insets.top - getPaddingTop());
        } else {
            scrollTo(0, getScrollY());
        }
        pendingScrollPosition = NO_POSITION;
    }

    /** Keeps the scroll inside the content. */
    @Override
    public void scrollTo(int x, int y) {
        // Keeps x at 0 and clamps y to 0 through contentHeight minus the view height; for example,
        // with 1000 of content in a 400-high list, y stays within 0 to 600. The library's
        // RecyclerView ignores scrollTo and scrolls by moving its rows instead, so getScrollY
        // stays 0 there.
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(canvas, this, state);
        }
    }

    /** Takes the gesture over from the rows once it becomes a vertical drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - lastTouchY) > touchSlop) {
                    dragging = true;
                    lastTouchY = event.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (lastTouchY - event.getY()));
                lastTouchY = event.getY();
                return true;
            // Lifting the finger stops the list where it is, with no fling, unlike the library,
            // which flings on release using the gesture's velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) params)
                : new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    /** A row's layout parameters; they carry its holder and its decoration offsets. */
    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;
        final Rect insets = new Rect();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** State handed to decorations; this list keeps none. */
    public static class State {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item this holder is bound to, NO_POSITION before binding. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter {
        RecyclerView recyclerView;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        /** No stable ids by default: -1. */
        public long getItemId(int position) {
            return NO_POSITION;
        }

        /** Rebinds every row of the list showing this adapter. */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // Rebinds and re-adds rows at once, during this call, where the library only marks
                // the data changed and rebinds at the next layout pass.
                recyclerView.bindRows();
            }
        }
    }

    public abstract static class ItemDecoration {

        /** Room to leave around the row, in outRect; none by default. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }

        /** Draws under the rows. */
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        /** Draws over the rows. */
        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }
}
