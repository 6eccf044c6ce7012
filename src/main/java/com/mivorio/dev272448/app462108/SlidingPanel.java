/*
 * A LinearLayout holding a duration read from its attributes, a fade animation loaded at
 * construction, and a listener that hides the panel once an animation ends. SavedState carries one
 * int through a Parcel alongside the superclass state.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int duration = 300;
    private boolean hidden = false;

    private Animation fadeAnimation = null;

    static class SavedState extends BaseSavedState {
        int value;

        private SavedState(Parcel in) {
            // The superclass state must be read first, matching the order in which writeToParcel
            // writes it.
            super(in);
            this.value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.value);
        }

        /**
         * Required by the Parcelable contract to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SlidingPanel.SavedState> CREATOR = new Parcelable.Creator() {
            public SlidingPanel.SavedState createFromParcel(Parcel in) {
                return new SlidingPanel.SavedState(in);
            }

            public SlidingPanel.SavedState[] newArray(int size) {
                return new SlidingPanel.SavedState[size];
            }
        };
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

        // Index 0 of the SlidingPanel styleable; 300 is used when the attribute is absent,
        // matching the field default.
        duration = a.getInt(0, 300);

        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener(){
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE, not INVISIBLE, so the panel stops taking layout space after the animation.
            setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
