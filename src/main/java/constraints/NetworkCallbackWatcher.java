/*
 * Forwards network callbacks to one of two targets chosen by kind. Kind 0 expects a
 * ConnectivityStateTracker and re-reads the whole network state on capability changes and losses.
 * Other kinds expect a NetworkWatcher and emit availability, capability or loss events built from
 * its transport flags. The target's type must match kind or the casts throw ClassCastException.
 */
package constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.work.t;

import app.tor.CapabilitiesChangedEvent;
import app.tor.NetworkAvailableEvent;
import app.tor.NetworkLostEvent;
import app.tor.NetworkWatcher;

public final class NetworkCallbackWatcher extends ConnectivityManager.NetworkCallback {

    public final int kind;
    public final Object target;

    public NetworkCallbackWatcher(int i, Object obj) {
        super();
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onAvailable(Network network) {
        // Only kind 1 handles availability; kind 0 and any other kind fall through to the platform
        // default.
        switch (kind) {
            case 1: {
                network.getClass();
                NetworkWatcher watcher = (NetworkWatcher) target;
                watcher.refreshTransports();
                watcher.emit(new NetworkAvailableEvent(watcher.hasWifi, watcher.hasCellular, watcher.hasVpn));
                return;
            }
        }
        super.onAvailable(network);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        int kind = this.kind;
        Object target = this.target;
        network.getClass();
        networkCapabilities.getClass();
        switch (kind) {
            case 0:
                {
                    t logger = t.c();
                    String tag = NetworkStateUtils.tag;
                    networkCapabilities.toString();
                    logger.getClass();
                    ConnectivityStateTracker tracker = (ConnectivityStateTracker) target;
                    // State is read fresh from the ConnectivityManager instead of from the
                    // capabilities argument, and updateState drops it when it equals the last
                    // value.
                    tracker.updateState(NetworkStateUtils.getActiveNetworkState(tracker.connectivityManager));
                    return;
                }
        }
        NetworkWatcher watcher = (NetworkWatcher) target;
        // Flags are refreshed before emitting so the event carries the current wifi, cellular and
        // VPN values.
        watcher.refreshTransports();
        watcher.emit(new CapabilitiesChangedEvent(watcher.hasWifi, watcher.hasCellular, watcher.hasVpn));
    }

    @Override
    public final void onLost(Network network) {
        int kind = this.kind;
        Object target = this.target;
        network.getClass();
        switch (kind) {
            case 0:
                {
                    t logger = t.c();
                    String tag = NetworkStateUtils.tag;
                    logger.getClass();
                    ConnectivityStateTracker tracker = (ConnectivityStateTracker) target;
                    tracker.updateState(NetworkStateUtils.getActiveNetworkState(tracker.connectivityManager));
                    return;
                }
        }
        Log.w("NetworkWatcher", "Network lost");
        NetworkWatcher watcher = (NetworkWatcher) target;
        // Flags are cleared rather than refreshed, so they report no transports until the next
        // refresh.
        watcher.hasWifi = false;
        watcher.hasCellular = false;
        watcher.hasVpn = false;
        watcher.emit(NetworkLostEvent.INSTANCE);
    }
}
