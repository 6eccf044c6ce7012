/*
 * An ImageView that tints its image with a ColorStateList through a color filter. The tint comes
 * from attributes or setTint, and drawableStateChanged picks the color again for the current state
 * when the list is stateful.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
    private ColorStateList tint;
    private PorterDuff.Mode tintMode;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before loadAttributes because applyTint reads it.
        tintMode = PorterDuff.Mode.SRC_IN;
        loadAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tintMode = PorterDuff.Mode.SRC_IN;
        loadAttributes(context, attrs, defStyle);
    }

    private void applyTint() {
        if(tint != null) {
            // Uses the color for the current drawable state, or 0, fully transparent, when no
            // state in the list matches.
            this.setColorFilter(tint.getColorForState(this.getDrawableState(), 0), tintMode);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        // A missing resource is swallowed, leaving tint null and the image untinted.
        try {
            if (context != null) {
                TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);
                int tintResID = a.getResourceId(0, 0);
                // A resource id is resolved through AppCompatResources, which handles themed color
                // lists on older platforms; otherwise a literal color is read with
                // getColorStateList.
                if(tintResID != 0) {
                    tint = AppCompatResources.getColorStateList(context, tintResID);
                } else {
                    tint = a.getColorStateList(0);
                }
                a.recycle();
                applyTint();
            }
        }
        catch (Resources.NotFoundException ignored) {
        }
    }

    public final void setTint(ColorStateList tint, PorterDuff.Mode mode) {
        this.tint = tint;
        this.tintMode = mode;
        // A null tint clears any color filter, including one set by other means.
        if(tint != null) {
            super.setColorFilter(tint.getColorForState(this.getDrawableState(), 0), mode);
            invalidate();
        }
        else {
            super.clearColorFilter();
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(this.tint != null && this.tint.isStateful()) {
            this.applyTint();
        }
    }
}
