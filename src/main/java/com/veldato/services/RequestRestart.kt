/*
 * Restarts Tor through the current TorService instance, if there is one.
 */
package com.veldato.services

internal suspend fun requestRestart(reason: String) {
    // When instance is null nothing runs; reason "boot" is sent as "worker: boot".
    TorService.instance?.restartTor("worker: $reason")
}
