package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.leakcanary.RefWatcher;

public class MivorioApplication extends AirBopApplication {

    private static Resources resources;
    private static Context context;

    /**
     * MultiDex must be installed right after the base context is attached, before any class from a
     * secondary dex is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Returns null until onCreate has run, so callers must not use it during attachBaseContext.
     */
    public static Context getAppContext() {
        return context;
    }

    private RefWatcher coreComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Static fields are filled here, so anything reading them before onCreate sees null.
        coreComponent = RefWatcher.DISABLED;
        resources = getResources();
        context = getApplicationContext();

        // Reading the holders forces the singletons to be created at startup
        StartupManager startupManager = StartupManager.Holder.INSTANCE;
        // The repeated reads have no further effect; the first read already creates the instance.
        startupManager = StartupManager.Holder.INSTANCE;
        startupManager = StartupManager.Holder.INSTANCE;
        startupManager = StartupManager.Holder.INSTANCE;

        // Flurry
        com.flurry.android.a.a("5.0.11");
        com.flurry.android.a.a_2 flurryOptions = new com.flurry.android.a.a_2();
        flurryOptions.b = false;
        // The options object is filled first because its fields are passed one by one into the
        // init call below.
        flurryOptions.c = 2;
        com.flurry.android.a.a_2.a = new AnalyticsStartListener();
        com.flurry.android.a.a(com.flurry.android.a.a_2.a,
                flurryOptions.b,
                flurryOptions.c,
                flurryOptions.d,
                flurryOptions.e,
                flurryOptions.f,
                flurryOptions.g,
                flurryOptions.h,
                this,
                "YOUR_FLURRY_API_KEY");

        // Playback is initialised after analytics and the startup singletons, so it can rely on
        // them being ready.
        PlaybackController.initialize();

        Singleton singleton = Singleton.Holder.INSTANCE;
        singleton = Singleton.Holder.INSTANCE;
    }
}
