package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get the Tor bootstrap status from RustBridge.
 */
private suspend fun bootstrapStatus(): Int {
    return withContext(Dispatchers.IO) {
        try {
            val status = RustBridge.getBootstrapStatus()
            status
        } catch (e: Exception) {
            // Any exception becomes -1, so callers must treat negative values as unknown rather
            // than as progress.
            Log.e("DownloadMessageService", "Failed to check bootstrap status", e)
            -1 // -1 signals that the status could not be read
        }
    }
}
