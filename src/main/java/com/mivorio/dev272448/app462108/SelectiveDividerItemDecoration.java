/*
 * Adds spacing and optional dividers between RecyclerView items laid out in one direction.
 * getItemOffsets reserves room before items for padding and the divider, plus extra room at the
 * first item after the header and after the last item. onDraw paints the divider for each attached
 * child after the first. Both ask shouldDrawDivider per child, so a view holder can switch its own
 * divider through DividerCheck.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private boolean showDivider;
    private int orientation;
    /**
     * Set to true by the constructor, which makes adapter position 1 the first item after a
     * header.
     */
    private boolean hasHeader;
    private int padding;
    private int spacing;

    /**
     * Orientation must be LinearLayout.HORIZONTAL or VERTICAL, otherwise this throws. With VERTICAL,
     * dividers and spacing go above items; with HORIZONTAL, they go to the left. The divider comes
     * from the theme's listDivider.
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        if(orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
            this.hasHeader = true;
            Resources res = context.getResources();
            // Padding and spacing both start at the material_padding dimension, in pixels.
            this.padding = res.getDimensionPixelOffset(R.dimen.material_padding);
            this.spacing = this.padding;
        }
    }

    /**
     * Holders implementing DividerCheck decide for themselves; others use showDivider, which keeps
     * its default false since no member assigns it.
     */
    private boolean shouldDrawDivider(View child, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        return holder instanceof DividerCheck?((DividerCheck)holder).isDividerVisible():this.showDivider;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        parent.getAdapter().getItemCount();
        int headerPosition = this.hasHeader?1:0;
        int space = 0;
        int extra = 0;
        // The item after the header gets leading spacing; otherwise the last item gets trailing
        // spacing. The checks are exclusive, so with two items position 1 gets only the leading
        // spacing.
        if(position == headerPosition) {
            extra = this.spacing;
        } else if(position == parent.getAdapter().getItemCount() - 1) {
            space = this.spacing;
        }

        // Position 0 never gets a divider. Example, vertical, padding = spacing = 16 and a 2px
        // divider: position 1 gets top 16 + 16 + 2 = 34; the last of ten items, position 9, gets
        // top 16 + 2 = 18 and bottom 16; a middle item without a divider gets zero.
        if(position > 0 && this.shouldDrawDivider(view, parent)) {
            extra += this.padding;
            if(this.orientation == LinearLayout.VERTICAL) {
                outRect.set(0, this.divider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, extra + this.divider.getIntrinsicHeight(), 0, space);
            } else {
                outRect.set(this.divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(extra + this.divider.getIntrinsicWidth(), 0, space, 0);
            }
        } else if(this.orientation == LinearLayout.VERTICAL) {
            outRect.set(0, extra, 0, space);
        } else {
            outRect.set(extra, 0, space, 0);
        }

    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanStart;
        int spanEnd;
        View child;
        RecyclerView.LayoutParams params;
        int translation;
        int dividerStart;
        int childIndex;
        if(this.orientation == LinearLayout.VERTICAL) {
            spanStart = parent.getPaddingLeft();
            spanEnd = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            int dividerSize = this.divider.getIntrinsicHeight();

            // Starts at child index 1, so the first attached child, whatever its adapter position,
            // gets no divider drawn.
            for(childIndex = 1; childIndex < childCount; ++childIndex) {
                child = parent.getChildAt(childIndex);
                if(this.shouldDrawDivider(child, parent)) {
                    params = (RecyclerView.LayoutParams)child.getLayoutParams();
                    // Adding 0.5 before the int cast rounds a non-negative translation to the
                    // nearest pixel, so the divider follows animated items.
                    translation = (int)(child.getTranslationY() + 0.5F);
                    // The divider starts at the child's top edge minus its top margin and spans
                    // the parent's width inside its padding.
                    dividerStart = child.getTop() - params.topMargin + translation;
                    this.divider.setBounds(spanStart, dividerStart, spanEnd, dividerStart + dividerSize);
                    this.divider.draw(c);
                }
            }
        } else {
            spanStart = parent.getPaddingTop();
            spanEnd = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            int dividerSize = this.divider.getIntrinsicWidth();

            for(childIndex = 1; childIndex < childCount; ++childIndex) {
                child = parent.getChildAt(childIndex);
                if(this.shouldDrawDivider(child, parent)) {
                    params = (RecyclerView.LayoutParams)child.getLayoutParams();
                    translation = (int)(child.getTranslationX() + 0.5F);
                    // Horizontal mirror: starts at the child's left edge minus its left margin and
                    // spans the parent's inner height.
                    dividerStart = child.getLeft() - params.leftMargin + translation;
                    this.divider.setBounds(dividerStart, spanStart, dividerStart + dividerSize, spanEnd);
                    this.divider.draw(c);
                }
            }
        }

    }

    public interface DividerCheck {
        /**
         * Returns whether this holder's item should show a divider before it.
         */
        boolean isDividerVisible();
    }
}
