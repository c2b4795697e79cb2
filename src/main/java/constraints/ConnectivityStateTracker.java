/*
 * Tracks network state for the ConstraintTracker base. readState builds a NetworkState from the
 * ConnectivityManager. A kind-0 NetworkCallbackWatcher pushes fresh states into updateState when
 * the default network's capabilities change or it is lost. startTracking and stopTracking register
 * and unregister that one callback object.
 */
package constraints;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.t;

import app.work.WotsPlusKeyGenerator;

import netcompat.NetworkApiCompat;
import netcompat.NetworkCallbackCompat;

public final class ConnectivityStateTracker extends ConstraintTracker {
    public final ConnectivityManager connectivityManager;
    public final NetworkCallbackWatcher networkCallback;

    public ConnectivityStateTracker(Context context, WotsPlusKeyGenerator taskExecutor) {
        super(context, taskExecutor);
        // A null service makes getClass throw NullPointerException, so construction fails rather
        // than leaving connectivityManager null.
        Object systemService = this.appContext.getSystemService("connectivity");
        systemService.getClass();
        this.connectivityManager = (ConnectivityManager) systemService;
        // Kind 0 routes the watcher's callbacks to this tracker.
        this.networkCallback = new NetworkCallbackWatcher(0, this);
    }

    @Override
    public final Object readState() {
        return NetworkStateUtils.getActiveNetworkState(this.connectivityManager);
    }

    @Override
    public final void startTracking() {
        try {
            t logger = t.c();
            String tag = NetworkStateUtils.tag;
            logger.getClass();
            // IllegalArgumentException and SecurityException are caught and passed to t.c().b with
            // the tag, so a failed registration leaves tracking off without throwing.
            NetworkCallbackCompat.registerDefaultCallback(connectivityManager, networkCallback);
            return;
        } catch (IllegalArgumentException e) {
            t.c().b(NetworkStateUtils.tag, "Received exception while registering network callback", e);
        } catch (SecurityException e) {
            t.c().b(NetworkStateUtils.tag, "Received exception while registering network callback", e);
        }
    }

    @Override
    public final void stopTracking() {
        try {
            t logger = t.c();
            String tag = NetworkStateUtils.tag;
            logger.getClass();
            // The same callback instance registered in startTracking is passed here, and both
            // exception types go to t.c().b instead of propagating.
            NetworkApiCompat.unregisterCallback(connectivityManager, networkCallback);
            return;
        } catch (IllegalArgumentException e) {
            t.c().b(NetworkStateUtils.tag, "Received exception while unregistering network callback", e);
        } catch (SecurityException e) {
            t.c().b(NetworkStateUtils.tag, "Received exception while unregistering network callback", e);
        }
    }
}
