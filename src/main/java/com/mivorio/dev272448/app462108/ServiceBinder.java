package com.mivorio.dev272448.app462108;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to local clients; it holds its service weakly so a client cannot leak it.
 *
 * @param <T> the service type
 */
public class ServiceBinder<T> extends Binder {
    /**
     * Cleared once the service is collected, so get() can return null and callers must check.
     */
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        this.serviceReference = new WeakReference<>(service);
    }
}
