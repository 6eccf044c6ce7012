package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.view.View;

/**
 * Ad-network stand-in for the fallback ad handler: ads are not rebuilt, so it loads nothing.
 */
public class FallbackAdHandler extends LifecycleHandler {

    FallbackNetworkProvider fallbackProvider;
    boolean isFallback;

    /** No ad container of its own: ViewUtils.findContainer then gives the outer container. */
    int getContainerId() {
        // With NO_ID there is no container of this handler's own to search for.
        return View.NO_ID;
    }

    /**
     * It loads nothing, so the container passed in is left exactly as it was.
     */
    void loadAd(Activity activity, View container) {
    }
}
