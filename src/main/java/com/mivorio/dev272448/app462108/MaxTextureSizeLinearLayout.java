/*
 * Reads the canvas's maximum bitmap width and height on the first draw and stores them in
 * TextureLimits' static fields, then turns its own drawing off.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Records the maximum bitmap size of the device on its first hardware-accelerated draw.
 */
public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so clearing the flag lets onDraw run once to read
        // the limits.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Values are recorded only from a hardware-accelerated canvas on API 14 or newer. Drawing
        // is turned off either way, so a first software draw leaves TextureLimits unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        // Only the first draw is needed.
        setWillNotDraw(true);
    }
}
