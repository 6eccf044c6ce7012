/*
 * A TextView that always reports itself focused and ignores focus-loss events, so focus-dependent
 * TextView behaviour such as a marquee ellipsize keeps running even when another view or window
 * holds focus.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
    public ScrollingTextView(final Context context)
    {
        super(context);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect)
    {
        // Only focus gains reach the superclass; a loss is dropped, so TextView never reacts to
        // losing focus.
        if (focused)
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus)
    {
        if (hasWindowFocus)
        {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean isFocused()
    {
        return true;
    }
}
