package com.veldato.services

import android.util.Log

/**
 * Clean up expired ping from ping_inbox.
 * A failure here is only logged.
 */
private suspend fun DownloadMessageService.DownloadCtx.cleanUpExpiredPing(): Int {
    // Both branches return the Log call's Int, so callers cannot tell whether the delete
    // succeeded.
    return try {
        database.pingInboxDao().delete(pingId)
        Log.d("DownloadMessageService", "Deleted expired ping from ping_inbox")
    } catch (e: Exception) {
        Log.w("DownloadMessageService", "Failed to clean up expired ping from ping_inbox (non-critical)", e)
    }
}
