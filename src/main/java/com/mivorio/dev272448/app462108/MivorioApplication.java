/*
 * Application subclass that enables multidex first and keeps the resources and application context
 * in static fields for global access. At startup it then creates singletons, configures and starts
 * the Flurry analytics agent, and initialises playback control.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.squareup.leakcanary.RefWatcher;

public class MivorioApplication extends AirBopApplication {

    private static Resources resources;
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext lets classes from secondary dex files load before
        // onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();

        // Leak watching is turned off, and this is the only place the watcher is assigned.
        refWatcher = RefWatcher.DISABLED;
        resources = getResources();
        context = getApplicationContext();

        // Reading the holders forces the singletons to be created at startup
        StartupManager startupManager = StartupManager.Holder.INSTANCE;
        startupManager = StartupManager.Holder.INSTANCE;
        startupManager = StartupManager.Holder.INSTANCE;
        startupManager = StartupManager.Holder.INSTANCE;

        // Flurry
        FlurryAgent.setVersionName("5.0.11");
        // The builder's defaults are passed field by field to init, with logging turned off.
        FlurryAgent.Builder flurryOptions = new FlurryAgent.Builder();
        flurryOptions.logEnabled = false;
        flurryOptions.logLevel = Log.VERBOSE;
        FlurryAgent.Builder.listener = new AnalyticsStartListener();
        FlurryAgent.init(FlurryAgent.Builder.listener,
                flurryOptions.logEnabled,
                flurryOptions.logLevel,
                flurryOptions.continueSessionMillis,
                flurryOptions.captureUncaughtExceptions,
                flurryOptions.pulseEnabled,
                flurryOptions.performanceMetrics,
                flurryOptions.instantApp,
                this,
                "YOUR_FLURRY_API_KEY");

        PlaybackController.initialize();

        Singleton singleton = Singleton.Holder.INSTANCE;
        singleton = Singleton.Holder.INSTANCE;
    }
}
