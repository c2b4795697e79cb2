package com.veldato.services

/**
 * Restarts only this service's listeners, passing the reason through unchanged.
 */
private suspend fun requestListenerRestart(service: TorService, reason: String) {
    service.restartListeners(reason)
}
