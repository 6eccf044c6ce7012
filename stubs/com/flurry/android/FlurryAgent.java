// Stand-in for the analytics library's entry class, FlurryAgent. Analytics is not rebuilt:
// the session lives in this process only and every event and session property goes to the Android
// log with its parameters.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "Analytics";

    private static String versionName;
    private static boolean sessionActive;

    private FlurryAgent() {
    }

    /** Options for the init call; the app sets the logging ones and leaves the others as they are. */
    public static final class Builder {
        /** The listener told when the session has started. */
        public static FlurryAgentListener listener;
        /** Library logging on. */
        public boolean logEnabled;
        /** Library log level (an android.util.Log priority). */
        public int logLevel;
        /** How long a session continues in the background, in ms. */
        public long continueSessionMillis;
        /** Whether uncaught exceptions are reported. */
        public boolean captureUncaughtExceptions;
        /** Whether pulse is on. */
        public boolean pulseEnabled;
        /** Performance metrics to collect. */
        public int performanceMetrics;
        /** Whether the app is an instant app. */
        public boolean instantApp;
    }

    /** Sets the app version reported with the session. */
    public static void setVersionName(String version) {
        versionName = version;
    }

    /** Starts the session and tells the listener once. The options are kept as given, unused here. */
    public static void init(FlurryAgentListener listener, boolean logEnabled, int logLevel,
                            long continueSessionMillis, boolean captureUncaughtExceptions,
                            boolean pulseEnabled, int performanceMetrics, boolean instantApp,
                            Context context, String apiKey) {
        // Nothing is sent and the API key and options are ignored, unlike the library, which
        // reports the session to its servers.
        sessionActive = true;
        Log.i(TAG, "session started for " + context.getPackageName() + " version " + versionName);
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    /** Whether a session is active. */
    public static boolean isSessionActive() {
        return sessionActive;
    }

    /** Ends the session. */
    public static void onEndSession() {
        sessionActive = false;
        Log.i(TAG, "session ended");
    }

    /** Adds a property to the session. */
    public static void addSessionProperty(String name, String value) {
        Log.i(TAG, "session property " + name + "=" + value);
    }

    /** Logs an event with its parameters. */
    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, "event " + event + " " + parameters);
    }
}
