/*
 * Base for an interstitial helper. Subclasses supply the state, loading and showing, and the base
 * makes sure a caller's action runs when the interstitial is skipped, fails or is dismissed. show
 * stores the action, and runPendingAction runs it and then clears it.
 * PlaybackController.onInterstitialFinished is called on each of those paths. The static fields
 * are shared by every helper, and a receiver from registerReceiver captures the current item from
 * a Paused playback broadcast while awaitingCurrentItem is set.
 */
package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {

    /**
     * Cleared by the receiver once a Paused broadcast has supplied currentItem.
     */
    static boolean awaitingCurrentItem;
    static boolean paused;
    static AudioItem currentItem;
    static Context context;
    boolean enabled = true;

    private static AudioServiceReceiver audioReceiver;
    private Runnable pendingAction;

    /**
     * A single static receiver means repeated calls register only once; the context given here
     * must also be the one given to unregisterReceiver.
     */
    static void registerReceiver(Context context) {
        if (audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev272448.app462108.broadcast.STATE_CHANGED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            InterstitialHelperBase.audioReceiver = new AudioServiceReceiver();
            context.registerReceiver(InterstitialHelperBase.audioReceiver, intentFilter);
        }
    }

    static void unregisterReceiver(Context context) {
        if (audioReceiver != null) {
            try {
                // An unregistration that fails is only logged, and the field is cleared anyway so
                // that a later registerReceiver registers again.
                context.unregisterReceiver(audioReceiver);
            } catch (java.lang.IllegalArgumentException e) {
                e.printStackTrace();
            }
            audioReceiver = null;
        }
    }


    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isReady(Activity activity);
    protected abstract int getState();

    /**
     * Returns true only when tryShow succeeds and the state is not FAILED. In every other case the
     * action runs at once and playback is told the interstitial finished.
     */
    public final boolean show(Activity activity, final Runnable r) {
        pendingAction = r;

        // An idle helper runs the action at once and shows nothing.
        if (getState() == HelperState.IDLE) {
            runPendingAction();
            PlaybackController.onInterstitialFinished();
            return false;
        }

        boolean rv = tryShow(activity);
        // A helper that reaches FAILED during tryShow is treated like one that could not show.
        if (!rv || getState() == HelperState.FAILED) {
            runPendingAction();
            PlaybackController.onInterstitialFinished();
        }

        return rv;
    }

    protected abstract boolean tryShow(Activity activity);
    protected abstract void load();
    protected abstract boolean isAvailable();

    /**
     * The action runs only in LOADING or SHOWING, but playback is notified in any state.
     */
    protected final void onError() {
        if (getState() == HelperState.LOADING || getState() == HelperState.SHOWING) {
            runPendingAction();
        }

        PlaybackController.onInterstitialFinished();
    }

    protected void onHidden() {
    }

    /**
     * The action runs only when dismissed from SHOWING; PlaybackController is notified whatever
     * the state.
     */
    protected final void onDismissed() {
        if (getState() == HelperState.SHOWING) {
            runPendingAction();
        }

        PlaybackController.onInterstitialFinished();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.mivorio.dev272448.app462108.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                String state = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.STATE");
                // The STATE extra must name an AudioService.PlaybackState constant; valueOf throws
                // for any other value.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Paused:
                        if (awaitingCurrentItem) {
                            currentItem = intent.getParcelableExtra("com.mivorio.dev272448.app462108.extra.CURRENT_ITEM");
                            awaitingCurrentItem = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
