// Stand-in for the analytics library's entry class (its shrunk name). Analytics is not rebuilt:
// the session lives in this process only and every event and session property goes to the Android
// log with its parameters.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class a {
    private static final String TAG = "Analytics";

    private static String versionName;
    private static boolean sessionActive;

    private a() {
    }

    /** Options for the init call; the app sets the logging ones and leaves the others as they are. */
    public static final class a_2 {
        /** The listener told when the session has started. */
        public static b a;
        /** Library logging on. */
        public boolean b;
        /** Library log level (an android.util.Log priority). */
        public int c;
        /** How long a session continues in the background, in ms. */
        public long d;
        /** Whether uncaught exceptions are reported. */
        public boolean e;
        /** Whether pulse is on. */
        public boolean f;
        /** Performance metrics to collect. */
        public int g;
        /** Whether the app is an instant app. */
        public boolean h;
    }

    /** Sets the app version reported with the session. */
    public static void a(String version) {
        versionName = version;
    }

    /** Starts the session and tells the listener once. The options are kept as given, unused here. */
    public static void a(b listener, boolean logEnabled, int logLevel, long continueSessionMillis,
                         boolean captureUncaughtExceptions, boolean pulseEnabled, int performanceMetrics,
                         boolean instantApp, Context context, String apiKey) {
        sessionActive = true;
        Log.i(TAG, "session started for " + context.getPackageName() + " version " + versionName);
        if (listener != null) {
            listener.a();
        }
    }

    /** Whether a session is active. */
    public static boolean a() {
        return sessionActive;
    }

    /** Ends the session. */
    public static void b() {
        sessionActive = false;
        Log.i(TAG, "session ended");
    }

    /** Adds a property to the session. */
    public static void a(String name, String value) {
        Log.i(TAG, "session property " + name + "=" + value);
    }

    /** Logs an event with its parameters. */
    public static void a(String event, Map<String, String> parameters) {
        Log.i(TAG, "event " + event + " " + parameters);
    }
}
