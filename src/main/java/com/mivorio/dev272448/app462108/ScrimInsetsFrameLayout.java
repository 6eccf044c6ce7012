/*
 * A FrameLayout that paints one drawable over the edge strips covered by system-window insets.
 * fitSystemWindows stores the insets and turns drawing on when a drawable is set. draw then paints
 * the top, bottom, left and right strips over the children. The drawable's callback points at this
 * view only while it is attached to a window.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Custom view used to set foreground drawables with insets.
 *
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    /**
     * A single drawable paints all four inset strips.
     */
    private Drawable scrimDrawable;
    /**
     * Null until the first fitSystemWindows, so draw paints nothing before then.
     */
    private Rect insets;
    /**
     * Reused for each strip so draw does not allocate.
     */
    private Rect bounds = new Rect();
    private OnInsetsCallback onInsetsCallback;


    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Index 0 of this styleable is read as the scrim, and an unset attribute leaves it null,
        // so no scrim is drawn.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if (typedArray == null) {
            return;
        }
        scrimDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        // Drawing starts off and is enabled in fitSystemWindows once a drawable is present.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children draw first so the scrim sits on top of them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && scrimDrawable != null) {
            int savedCount = canvas.save();
            // Translating by the scroll offset pins the strips to the visible edges while the
            // content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            bounds.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(bounds);
            scrimDrawable.draw(canvas);

            // Bottom
            bounds.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(bounds);
            scrimDrawable.draw(canvas);

            // Left
            bounds.set(0, insets.top, insets.left, height - insets.bottom);
            // The side strips span only between the top and bottom strips, so the corners are
            // painted once. For example, height 1920, top 63 and bottom 126 give a left strip from
            // y 63 to 1794.
            scrimDrawable.setBounds(bounds);
            scrimDrawable.draw(canvas);

            // Right
            bounds.set(width - insets.right, insets.top, width,
                    height - insets.bottom);
            scrimDrawable.setBounds(bounds);
            scrimDrawable.draw(canvas);
            canvas.restoreToCount(savedCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps a copy, so later changes to the passed rect do not alter the stored insets.
        this.insets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        // Returning true consumes the insets, so this call does not pass them on to the children.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // The callback lets a changing drawable invalidate this view. Clearing it on detach
            // stops the drawable from keeping a reference to the detached view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        this.onInsetsCallback = onInsetsCallback;
    }

    public interface OnInsetsCallback {

    }


}
