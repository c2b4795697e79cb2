package com.veldato.services

import android.util.Log

/**
 * Handle corrupted ping blob (invalid/malformed).
 * Delete it from ping_inbox; a failure here is only logged.
 */
internal suspend fun DownloadMessageService.DownloadCtx.cleanUpCorruptedPing(): Int {
    // The result is the Int that Log.d or Log.w returns. A failed delete is logged and never
    // rethrown.
    return try {
        database.pingInboxDao().delete(pingId)
        Log.d("DownloadMessageService", "Deleted corrupted ping from ping_inbox")
    } catch (e: Exception) {
        Log.w("DownloadMessageService", "Failed to clean up ping_inbox (non-critical)", e)
    }
}
