/*
 * Turns Android connectivity callbacks and system broadcasts into NetworkEvent objects delivered
 * to one onEvent handler on the main thread. start registers both sources once, and stop
 * unregisters them and drops every pending delayed event. The transport flags are shared state
 * that refreshTransports rewrites. Delayed events go through scheduleEvent, which keeps at most
 * one waiting event per event class.
 */
package app.tor

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import constraints.NetworkCallbackWatcher
import constraints.SystemBroadcastReceiver

/** What the network and the device did, as the Tor service hears it. */
sealed class NetworkEvent

class NetworkAvailableEvent(val hasWifi: Boolean, val hasCellular: Boolean, val hasVpn: Boolean) : NetworkEvent()

class CapabilitiesChangedEvent(val hasWifi: Boolean, val hasCellular: Boolean, val hasVpn: Boolean) : NetworkEvent()

object NetworkLostEvent : NetworkEvent()

class AirplaneModeChangedEvent(val enabled: Boolean) : NetworkEvent()

object PowerStateChangedEvent : NetworkEvent()

object ScreenOnEvent : NetworkEvent()

object WifiApChangedEvent : NetworkEvent()

object P2pChangedEvent : NetworkEvent()

object DozeRecoveryEvent : NetworkEvent()

/**
 * Watches the default network (NetworkCallbackWatcher kind 1) and the device broadcasts that
 * disturb Tor (SystemBroadcastReceiver kind 1) and hands each change to onEvent on the main
 * thread. Screen, hotspot, P2P and doze changes are debounced.
 */
class NetworkWatcher(private val context: Context, private val onEvent: (NetworkEvent) -> Unit) {
    @JvmField var hasWifi = false
    @JvmField var hasCellular = false
    @JvmField var hasVpn = false
    @JvmField val handler = Handler(Looper.getMainLooper())

    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val callback = NetworkCallbackWatcher(1, this)
    private val receiver = SystemBroadcastReceiver(1, this)
    /**
     * Keyed by event class, so each kind of delayed event has at most one runnable waiting on
     * handler.
     */
    private val scheduled = HashMap<Class<*>, Runnable>()
    /**
     * Makes start and stop idempotent, so a second start does not register the callback and the
     * receiver twice.
     */
    private var started = false

    fun start() {
        if (started) return
        started = true
        refreshTransports()
        connectivity.registerDefaultNetworkCallback(callback)
        val filter = IntentFilter().apply {
            addAction("android.intent.action.AIRPLANE_MODE")
            addAction("android.intent.action.SCREEN_OFF")
            addAction("android.intent.action.SCREEN_ON")
            addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
            addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED")
            addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
        }
        context.registerReceiver(receiver, filter)
    }

    fun stop() {
        if (!started) return
        started = false
        // Unregistering throws when the callback or receiver is not registered; runCatching lets
        // stop finish the rest of its cleanup either way.
        runCatching { connectivity.unregisterNetworkCallback(callback) }
        runCatching { context.unregisterReceiver(receiver) }
        // Cancels delayed events and posted emits alike, then clears the scheduled map so a later
        // start begins empty.
        handler.removeCallbacksAndMessages(null)
        scheduled.clear()
    }

    /** Re-reads which transports the active network uses. */
    fun refreshTransports() {
        // With no active network, capabilities is null and all three flags become false.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        hasWifi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        hasCellular = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        hasVpn = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }

    fun emit(event: Any) {
        // Calls onEvent directly when already on the main thread, otherwise posts it, so onEvent
        // runs on the main thread either way.
        if (Looper.myLooper() == handler.looper) onEvent(event as NetworkEvent) else handler.post { onEvent(event as NetworkEvent) }
    }

    companion object {
        /** Emits event after delayMs; a newer event of the same kind replaces one still waiting. */
        @JvmStatic
        fun scheduleEvent(watcher: NetworkWatcher, event: Any, delayMs: Long) {
            val key = event.javaClass
            // Example: two ScreenOnEvent arrive within the delay; the second removes the first's
            // runnable, so only one ScreenOnEvent is emitted, delayMs after the second.
            watcher.scheduled.remove(key)?.let { watcher.handler.removeCallbacks(it) }
            val task = Runnable {
                watcher.scheduled.remove(key)
                watcher.emit(event)
            }
            watcher.scheduled[key] = task
            watcher.handler.postDelayed(task, delayMs)
        }
    }
}
