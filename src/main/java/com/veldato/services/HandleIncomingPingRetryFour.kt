/*
 * Updates pingId's inbox retry state with the caller-supplied now timestamp.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun handleIncomingPingRetryFour(
    database: VeldaToDatabase,
    pingId: String,
    now: Long
) {
    database.pingInboxDao().updatePingRetry(pingId, now)
}
