/*
 * Asks the given TorService to restart its listeners, passing the reason through unchanged.
 */
package com.veldato.services

internal suspend fun requestListenerRestart(service: TorService, reason: String) {
    service.restartListeners(reason)
}
