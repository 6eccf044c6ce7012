package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the app's active network.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Returns true when the active network is connected or connecting.
     */
    public static boolean isAvailable() {
        // When there is no active network, for example in airplane mode, the info is null and the
        // answer is false.
        final NetworkInfo info = activeNetworkInfo();
        // This also accepts a network that is still connecting, unlike isConnected.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Returns true when the active network is connected.
     */
    public static boolean isConnected() {
        final NetworkInfo info = activeNetworkInfo();
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetworkInfo() {
        final ConnectivityManager manager = (ConnectivityManager) MivorioApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
