package com.mivorio.dev272448.app462108;

import android.app.Activity;

/**
 * Ad-network stand-in: the activity lifecycle calls FallbackNetworkController passes to its ad
 * handlers. Ads are not rebuilt, so each call does nothing.
 */
public class LifecycleHandler {

    /**
     * Each hook is a no-op, so subclasses override only the calls they need.
     */
    public void onActivityStart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }
}
