/*
 * Claims pingId's inbox row for auto-download with the current time. The retry variant of the
 * claim is used when shouldRetryDownload is set, and the DAO's Int result is returned.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

private suspend fun handleIncomingPingClaim(
    shouldRetryDownload: Boolean,
    database: VeldaToDatabase,
    pingId: String
): Int {
    val now = System.currentTimeMillis()
    return if (shouldRetryDownload) {
        database.pingInboxDao().claimForAutoDownloadRetry(pingId, now)
    } else {
        database.pingInboxDao().claimForAutoDownload(pingId, now)
    }
}
