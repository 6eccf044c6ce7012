/*
 * Image view that sizes itself from its drawable's proportions and, optionally, from a fraction of
 * a chosen ancestor's size. The constructor reads from XML attributes which dimensions may change,
 * an ancestor id and two ratios. onMeasure then narrows the available space to that ancestor's
 * share and scales the drawable's intrinsic size to fit. It passes the resulting specs to
 * ImageView's own measuring. Without a drawable or a usable intrinsic size, measuring goes ahead
 * with the incoming specs unchanged.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * Id of the ancestor whose size, scaled by the two ratios, caps the space onMeasure works
     * with.
     */
    private final int targetViewId;
    private final double widthRatio;
    private final double heightRatio;
    private final boolean adjustWidth;
    private final boolean adjustHeight;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AspectRatioImageView,
                defStyle,
                0);
        // Flag bits: 1 lets the width change and 2 lets the height change, so 3 enables both; the
        // default 0 turns adjustment off.
        int adjust = typedArray.getInt(0, 0);
        adjustWidth = (adjust & 1) == 1;
        adjustHeight = (adjust & 2) == 2;

        // The default of NO_ID disables the ancestor lookup in onMeasure.
        targetViewId = typedArray.getResourceId(1, View.NO_ID);
        // Both ratios default to 1, and while both are 1 the ancestor cap is skipped even if an id
        // is set.
        widthRatio = typedArray.getFloat(2, 1f);
        heightRatio = typedArray.getFloat(3, 1f);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();

        // Space left for content inside the padding; it goes negative when the padding is larger
        // than the spec size.
        double constraintWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        double constraintHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

        if ((targetViewId != View.NO_ID) && ((widthRatio != 1) || (heightRatio != 1))) {
            ViewParent parent = getParent();
            // Walks up the hierarchy until an id matches or the parent is no longer a View; only
            // the nearest matching ancestor is used.
            while (parent instanceof View) {
                View parentView = (View) parent;
                if (parentView.getId() == targetViewId) {
                    double newWidth = -1;
                    double newHeight = -1;
                    final ViewGroup.LayoutParams parentLayout = parentView.getLayoutParams();
                    if (parentLayout != null) {
                        // A positive layout width is a fixed pixel size; wrap and match values are
                        // not positive, so the ancestor's last measured width is used instead.
                        // Example: measured 400 at widthRatio 0.5 with 20 padding gives 180.
                        if (parentLayout.width > 0) {
                            newWidth = parentLayout.width * widthRatio - paddingWidth;
                        } else {
                            newWidth = parentView.getMeasuredWidth() * widthRatio - paddingWidth;
                        }
                        if (parentLayout.height > 0) {
                            newHeight = parentLayout.height * heightRatio - paddingHeight;
                        } else {
                            newHeight = parentView.getMeasuredHeight() * heightRatio - paddingHeight;
                        }
                    }
                    // The ancestor share can only tighten the constraint. A null layout leaves
                    // both values at -1, which changes nothing.
                    if ((newHeight > 0) && (constraintHeight > newHeight)) {
                        constraintHeight = newHeight;
                    }
                    if ((newWidth > 0) && (constraintWidth > newWidth)) {
                        constraintWidth = newWidth;
                    }
                    break;

                } else {
                    parent = parentView.getParent();
                }
            }

        }

        Drawable sourceDrawable = getDrawable();
        if (sourceDrawable != null) {
            if (adjustWidth && adjustHeight) {
                // full adjustment, retain native proportions
                double sourceWidth = sourceDrawable.getIntrinsicWidth();
                double sourceHeight = sourceDrawable.getIntrinsicHeight();
                // Drawables without an intrinsic size report non-positive values and are measured
                // normally.
                if ((sourceWidth > 0) && (sourceHeight > 0)) {
                    double widthRatio = Math.abs(constraintWidth / sourceWidth);
                    // An unspecified height (as in a vertical scroll container) sets no limit.
                    double heightRatio = (heightMode == MeasureSpec.UNSPECIFIED) ? widthRatio
                            : Math.abs(constraintHeight / sourceHeight);
                    // The smaller scale satisfies both limits. For example, 300x200 of space and a
                    // 100x50 drawable give scales 3 and 4, so 3 is used and the view measures
                    // 300x150 plus padding. Math.abs keeps the scale positive when padding has
                    // made a constraint negative.
                    double ratio = Math.min(widthRatio, heightRatio);

                    // Adding 0.5 before the cast rounds to the nearest pixel.
                    int measuredWidth = (int) (sourceWidth * ratio + 0.5) + paddingWidth;
                    int measuredHeight = (int) (sourceHeight * ratio + 0.5) + paddingHeight;

                    // EXACTLY specs make ImageView take these sizes instead of working out its
                    // own.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));

                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustWidth) {
                // Adjust only width, adapt height to change in width
                double sourceWidth = sourceDrawable.getIntrinsicWidth();
                if (sourceWidth > 0) {
                    double sourceHeight = sourceDrawable.getIntrinsicHeight();
                    // Height follows the width constraint, so 200 of width and a 100x50 drawable
                    // give 100 plus padding; the width spec passes through unchanged.
                    int measuredHeight = (int) (constraintWidth * sourceHeight / sourceWidth + 0.5) + paddingHeight;

                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustHeight) {
                // Adjust only height, adapt width to change in height
                double sourceHeight = sourceDrawable.getIntrinsicHeight();
                if (sourceHeight > 0) {
                    double sourceWidth = sourceDrawable.getIntrinsicWidth();
                    // Width follows the height constraint in the same way, and the height spec
                    // passes through unchanged.
                    int measuredWidth = (int) (constraintHeight * sourceWidth / sourceHeight + 0.5) + paddingWidth;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                // no aspect ratio adjusting done
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
