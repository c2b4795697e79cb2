package netcompat;

import android.net.ConnectivityManager;
import android.net.Network;

/** ConnectivityManager.getActiveNetwork under its renamed helper. */
public final class ActiveNetworkCompat {
    private ActiveNetworkCompat() {
    }

    public static Network getActiveNetwork(ConnectivityManager manager) {
        return manager.getActiveNetwork();
    }
}
