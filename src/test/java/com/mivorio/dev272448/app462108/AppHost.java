package com.mivorio.dev272448.app462108;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Android system's part that Robolectric leaves to its caller: it creates the app's
 * services, binds the bound ones, hands each started intent to its service and idles the main
 * looper so broadcasts arrive.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final List<Intent> bindIntents = new ArrayList<>();

    AppHost() {
        // Robolectric's MediaPlayer plays a source only once it knows its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Bound at construction, so a bindService call from app code gets the real service's
        // binder.
        bind(new Intent("com.mivorio.dev272448.app462108.audio.action.START", null, app, AudioService.class));
        bind(new Intent(app, AudioCacheService.class));
    }

    private void bind(Intent intent) {
        bindIntents.add(intent);
        // Creates the service through service(), so a later start reaches the same instance.
        Service service = service(intent.getComponent().getClassName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    /** The one running instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) service(type.getName());
    }

    private Service service(String className) {
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(className, e);
            }
            services.put(className, service);
        }
        return service;
    }

    /** Delivers started intents and idles the main looper until nothing is left to do. */
    void run() {
        Intent intent;
        // Continues while any intent was taken, skipped binds included, since handling one may
        // start another.
        do {
            // Idling first lets broadcasts and posted work from the last delivery run before the
            // next start is taken.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            // Robolectric records a bind among the started intents; binding is not a start.
            if (intent != null && bindIntents.stream().noneMatch(intent::filterEquals)) {
                deliver(intent);
            }
        } while (intent != null);
    }

    /** Hands one intent to its service as the system would: an intent service handles it in turn. */
    void deliver(Intent intent) {
        Service service = service(intent.getComponent().getClassName());
        if (service instanceof IntentService) {
            try {
                // onHandleIntent is protected; reflection calls it synchronously on the test
                // thread, not on IntentService's worker thread.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            // Every intent gets start id 1; flags 0 means a first delivery, not a redelivery.
            service.onStartCommand(intent, 0, 1);
        }
    }
}
