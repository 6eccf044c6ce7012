/*
 * Draws a scrim over the strips that system-window insets occupy at the edges of a RelativeLayout.
 * Attributes supply the drawable at construction; fitSystemWindows keeps a copy of the insets,
 * enables drawing and schedules a redraw; draw then paints top, bottom, left and right strips
 * above the children. Without both insets and a drawable, draw paints only the layout itself.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScrimInsetsRelativeLayout extends RelativeLayout {
    private Drawable scrimDrawable;
    /**
     * Shared scratch bounds, reset before each strip is drawn.
     */
    private Rect scratchRect;
    private Rect insets;
    private InsetsCallback insetsCallback;

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scratchRect = new Rect();
        this.readAttributes(context, attrs, 0);
    }

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scratchRect = new Rect();
        this.readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if(a != null) {
            this.scrimDrawable = a.getDrawable(0);
            a.recycle();
            this.setWillNotDraw(true);
        }

    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        if(this.insets != null && this.scrimDrawable != null) {
            // Save and restoreToCount keep the scroll translation from leaking into any drawing
            // that follows.
            int sc = canvas.save();
            canvas.translate(this.getScrollX(), this.getScrollY());
            // Top and bottom strips take the full width; for example, width 720 and top inset 48
            // give bounds (0, 0, 720, 48).
            this.scratchRect.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.scratchRect);
            this.scrimDrawable.draw(canvas);
            this.scratchRect.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.scratchRect);
            this.scrimDrawable.draw(canvas);
            this.scratchRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.scratchRect);
            this.scrimDrawable.draw(canvas);
            this.scratchRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.scratchRect);
            this.scrimDrawable.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        // Turns on drawing for this layout only when a scrim drawable exists.
        this.setWillNotDraw(this.scrimDrawable == null);
        // Redraws on the next animation frame so the new strips appear.
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.scrimDrawable != null) {
            // Registering as the drawable's callback lets it request redraws of this view;
            // detaching clears it so the drawable keeps no reference to the view.
            this.scrimDrawable.setCallback(this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.scrimDrawable != null) {
            this.scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback callback) {
        this.insetsCallback = callback;
    }

    public interface InsetsCallback {
    }
}
