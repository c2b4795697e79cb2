package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge

/** Check if connection is still alive. Returns true if alive, false if dead. */
internal suspend fun checkConnectionAlive(ctx: DownloadMessageService.DownloadCtx): Boolean = try {
    RustBridge.isConnectionAlive(ctx.connectionId)
} catch (e: Exception) {
    // Any exception from the check counts as a dead connection, never as alive.
    Log.e("DownloadMessageService", "Failed to check connection status (assuming dead): ${e.message}"); false
}
