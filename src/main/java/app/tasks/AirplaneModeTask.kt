package app.tasks

import app.tor.AirplaneModeChangedEvent
import app.tor.NetworkWatcher

/**
 * Posted by the network watcher's receiver after airplane mode changes (kind 5): the change is
 * handed on once the radios have settled.
 */
class AirplaneModeTask(private val watcher: NetworkWatcher, private val enabled: Boolean, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 5) {
            watcher.refreshTransports()
            watcher.emit(AirplaneModeChangedEvent(enabled))
        }
    }
}
