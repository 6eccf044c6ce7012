package com.mivorio.dev272448.app462108;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics start listener callback.
 *
 */
final class AnalyticsStartListener implements com.flurry.android.b {

    AnalyticsStartListener() {
    }

    /**
     * Callback from the analytics library; it tags the session with the package name and then logs
     * one app_launch event.
     */
    @Override
    public final void a() {

        a.a("package_name","com.mivorio.dev272448.app462108");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("package_name", "com.mivorio.dev272448.app462108");

        a.a("app_launch", parameters);
    }
}
