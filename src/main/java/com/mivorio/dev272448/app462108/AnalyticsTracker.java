package com.mivorio.dev272448.app462108;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker {

    /**
     * Tracks an Activity by type or class name.
     *
     * @param activityType type or class name of the activity
     */
    public static void trackPageView(String activityType) {

        // Every call checks whether the library reports analytics as active, so events are dropped
        // while it is not.
        if (FlurryAgent.isSessionActive()) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("package_name","com.mivorio.dev272448.app462108");
            // Null or empty types are left out of the event rather than sent as an empty value.
            if (activityType != null && !activityType.equals("")) {
                parameters.put("activity_type", activityType);
            }

            FlurryAgent.logEvent("page_view", parameters);
        }
    }

    /**
     * Returns true if Analytics is enabled.
     *
     * @return true if Analytics is enabled
     */
    public static boolean isAnalyticsEnabled() {
        return FlurryAgent.isSessionActive();
    }

    /**
     * Ends the Analytics session.
     */
    public static void endAnalyticsSession() {

        if (FlurryAgent.isSessionActive()) {
            // The session is ended only when the library reports analytics as active.
            FlurryAgent.onEndSession();
        }
    }

    /**
     * Tracks a Banner Ad.
     */
    public static void trackBannerAd() {

        if (FlurryAgent.isSessionActive()) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("package_name","com.mivorio.dev272448.app462108");
            FlurryAgent.logEvent("banner_ad", parameters);
        }
    }
}
