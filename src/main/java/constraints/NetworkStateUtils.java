/*
 * Builds a NetworkState snapshot of the active network with four flags: connected, validated,
 * metered and not roaming. Each is read from ConnectivityManager, and connected, validated and not
 * roaming fall back to false when data is missing.
 */
package constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.t;

import netcompat.ActiveNetworkCompat;
import netcompat.NetworkApiCompat;

import netstate.NetworkState;

public abstract class NetworkStateUtils {
    public static final String tag = t.d("NetworkStateTracker");

    public static final NetworkState getActiveNetworkState(ConnectivityManager connectivityManager) {
        connectivityManager.getClass();
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network info means not connected.
        boolean isConnected = activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;

        boolean isValidated;

        // A SecurityException while reading capabilities is passed to t.c().b and counts as not
        // validated, as do missing capabilities.
        try {
            Network network = ActiveNetworkCompat.getActiveNetwork(connectivityManager);
            NetworkCapabilities caps = NetworkApiCompat.getCapabilities(connectivityManager, network);
            if (caps != null) {
                // 16 is NET_CAPABILITY_VALIDATED
                isValidated = NetworkApiCompat.hasCapability(caps, 16);
            } else {
                isValidated = false;
            }
        } catch (SecurityException e) {
            t.c().b(tag, "Unable to validate active network", e);
            isValidated = false;
        }
        boolean isMetered = connectivityManager.isActiveNetworkMetered();
        // Stays false when NetworkInfo is null, so with no active network the result is (false,
        // false, metered, false).
        boolean isNotRoaming = false;
        if (activeNetworkInfo != null) {
            boolean isRoaming = activeNetworkInfo.isRoaming();
            if (!isRoaming) {
                isNotRoaming = true;
            }
        }
        return new NetworkState(isConnected, isValidated, isMetered, isNotRoaming);
    }
}
