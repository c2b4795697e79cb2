package com.veldato.services

import android.util.Log

/**
 * Watchdog timeout fail-out: marks the ping's auto-download as failed and logs the outcome.
 */
internal suspend fun DownloadMessageService.onWatchdogTimeout(ctx: DownloadMessageService.DownloadCtx) {
    // Database exceptions here are logged and not rethrown.
    try {
        val now = System.currentTimeMillis()
        val affected = ctx.database.pingInboxDao().failAutoDownload(ctx.pingId, now, 1)
        // Only the first 8 characters of the pingId are logged.
        Log.w("DownloadMessageService", "Watchdog → failAutoDownload result=$affected for pingId=${ctx.pingId.take(8)}")
    } catch (e: Exception) {
        Log.w("DownloadMessageService", "Watchdog DB transition failed: ${e.message}")
    }
}
