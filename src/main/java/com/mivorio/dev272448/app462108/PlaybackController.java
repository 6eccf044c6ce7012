package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Plain stand-in for the app's ad controller: ads are not rebuilt, so it shows none and keeps
 * only the state its callers imply.
 */
public final class PlaybackController {
    static boolean initialized;
    /** True while ads are paused: from a screen's stop until resume(). */
    static boolean paused;

    private PlaybackController() {
    }

    public static void initialize() {
        initialized = true;
    }

    /** Takes a screen's ad container, which stays empty. */
    public static void init(Activity activity, LinearLayout adLayout) {
    }

    public static void resume() {
        paused = false;
    }

    public static void onActivityStopped(Activity activity) {
        // This is set on every stop and cleared only by resume().
        paused = true;
    }

    /** Called once an interstitial has closed, failed or was not needed. */
    public static void onInterstitialFinished() {
    }
}
