/*
 * Records the current wall-clock time as the ack time of pingId's inbox row.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun handleIncomingPingAckTime(database: VeldaToDatabase, pingId: String) {
    val now = System.currentTimeMillis()
    database.pingInboxDao().updatePingAckTime(pingId, now)
}
