package com.mivorio.dev272448.app462108;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation on a view unless the view is gone.
 */
final class AnimationStarter implements Runnable {

    /**
     * A weak reference so a posted runnable does not keep a detached view alive; the animation is
     * skipped once the view is collected.
     */
    private final WeakReference<View> viewRef;
    private final Animation animation;

    /**
     * Creates a new instance.
     *
     * @param view view to start the animation on
     * @param animation animation to run
     */
    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    /*
     * @see Runnable#run
     */
    @Override
    public final void run() {
        final View callbackView = viewRef.get();
        final Animation anim = animation;
        if (callbackView != null && anim != null) {
            final int visibility = callbackView.getVisibility();
            // INVISIBLE views still animate; only GONE views are skipped.
            if (visibility != View.GONE) {
                callbackView.startAnimation(anim);
            }
        }
    }
}
