/*
 * Paints a scrim drawable over the system-window inset bands at the edges of a LinearLayout. The
 * constructor reads the drawable from attributes, fitSystemWindows stores the insets and turns
 * drawing on, and draw paints four bands over the children with one reused Rect. Nothing is
 * painted until both insets and a drawable exist.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrimInsetsLinearLayout extends LinearLayout {
    private Drawable scrimDrawable;
    /**
     * Reused for each band's bounds so draw allocates nothing per frame.
     */
    private Rect scratchRect;
    private Rect insets;
    private InsetsCallback insetsCallback;

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scratchRect = new Rect();
        this.readAttributes(context, attrs, 0);
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scratchRect = new Rect();
        this.readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Uses the ScrimInsetsFrameLayout styleable; index 0 is taken as the scrim drawable, and a
        // missing attribute leaves it null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if(a != null) {
            this.scrimDrawable = a.getDrawable(0);
            a.recycle();
            this.setWillNotDraw(true);
        }

    }

    public void draw(Canvas canvas) {
        // The layout and its children are drawn first, so the bands sit on top of them.
        super.draw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        if(this.insets != null && this.scrimDrawable != null) {
            int sc = canvas.save();
            // Shifting by the scroll offset keeps the bands fixed to the visible edges when the
            // content is scrolled.
            canvas.translate(this.getScrollX(), this.getScrollY());
            this.scratchRect.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.scratchRect);
            this.scrimDrawable.draw(canvas);
            this.scratchRect.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.scratchRect);
            this.scrimDrawable.draw(canvas);
            // Side bands span only between the top and bottom bands, so corners are not painted
            // twice; with a 1080x1920 view and insets top 63, bottom 126, the left band is (0, 63,
            // left, 1794).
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
        // Stored as a copy so later changes to the caller's Rect don't move the bands; returning
        // true tells the framework the insets are consumed, so children don't receive them.
        this.insets = new Rect(insets);
        this.setWillNotDraw(this.scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.scrimDrawable != null) {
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
