package com.veldato.services

import android.util.Log

/**
 * Handle unrecoverable ping failure (decrypt/unlock/other).
 * Delete it from ping_inbox; a failure here is only logged.
 */
private suspend fun DownloadMessageService.DownloadCtx.cleanUpUnrecoverablePing(): Int {
    // The row is removed by pingId. Exceptions are caught, so the caller continues even if the
    // delete fails.
    return try {
        database.pingInboxDao().delete(pingId)
        Log.d("DownloadMessageService", "Deleted unrecoverable ping from ping_inbox")
    } catch (e: Exception) {
        Log.w("DownloadMessageService", "Failed to clean up ping_inbox (non-critical)", e)
    }
}
