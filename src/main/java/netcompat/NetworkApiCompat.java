package netcompat;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** The connectivity calls WorkManager wraps for older releases, under their renamed names. */
public final class NetworkApiCompat {
    private NetworkApiCompat() {
    }

    public static NetworkCapabilities getCapabilities(ConnectivityManager manager, Network network) {
        return manager.getNetworkCapabilities(network);
    }

    public static boolean hasCapability(NetworkCapabilities capabilities, int capability) {
        return capabilities.hasCapability(capability);
    }

    public static void unregisterCallback(ConnectivityManager manager, ConnectivityManager.NetworkCallback callback) {
        manager.unregisterNetworkCallback(callback);
    }
}
