/*
 * Reconnects by calling restartTor at once, passing the reason through unchanged.
 */
package com.veldato.services

internal suspend fun TorService.scheduleReconnectTask(reason: String) {
    restartTor(reason)
}
