package netcompat;

import android.net.ConnectivityManager;

/** ConnectivityManager.registerDefaultNetworkCallback under its renamed helper. */
public final class NetworkCallbackCompat {
    private NetworkCallbackCompat() {
    }

    public static void registerDefaultCallback(ConnectivityManager manager, ConnectivityManager.NetworkCallback callback) {
        manager.registerDefaultNetworkCallback(callback);
    }
}
