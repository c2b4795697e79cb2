package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge

/** Try to send a Pong to the listener. Returns true on success, false otherwise. */
internal suspend fun sendPongToListenerAttempt(
    ctx: DownloadMessageService.DownloadCtx,
    pongBytes: ByteArray,
    pongAttempt: Int,
    maxPongRetries: Int,
): Boolean = try {
    RustBridge.sendPongToListener(ctx.senderOnion ?: "", pongBytes)
} catch (e: Exception) {
    // Any exception is logged with the attempt count and reported as false, letting the caller
    // retry.
    Log.e("DownloadMessageService", "Failed to send Pong to listener (attempt $pongAttempt/$maxPongRetries)", e); false
}
