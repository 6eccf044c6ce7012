/*
 * When an analytics session starts, records the app's package name as a session property and logs
 * an app_launch event that carries the same name as a parameter.
 */
package com.mivorio.dev272448.app462108;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics start listener callback.
 *
 */
final class AnalyticsStartListener implements FlurryAgentListener {

    AnalyticsStartListener() {
    }

    @Override
    public final void onSessionStarted() {

        FlurryAgent.addSessionProperty("package_name","com.mivorio.dev272448.app462108");

        // A new map is built on each callback, so each session start logs its own parameter set.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("package_name", "com.mivorio.dev272448.app462108");

        FlurryAgent.logEvent("app_launch", parameters);
    }
}
