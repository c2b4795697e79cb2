/*
 * Sends pong bytes over the context's connection and, if the peer returns a message blob, passes
 * it to the service with the contact and ping details. It returns true and sets the shared flag
 * only in that case.
 */
package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Send Pong via connection and wait for instant message.
 */
internal suspend fun DownloadMessageService.DownloadCtx.sendPongAndGetMessage(
    pongBytes: ByteArray,
    service: DownloadMessageService,
    instantMessageReceived: AtomicBoolean
): Boolean {
    return try {
        val instantBlob = RustBridge.sendPongBytes(
            connectionId,
            pongBytes
        )

        if (instantBlob != null) {
            // Hand the instant message blob to the service
            service.handleInstantMessageBlob(
                instantBlob,
                contactId,
                contactName,
                pingId,
                connectionId
            )

            // This is set only after the handler returns, so a handler exception skips it and
            // yields false.
            instantMessageReceived.set(true)
            true
        } else {
            Log.w("DownloadMessageService", "sendPongBytes returned null (connection likely closed)")
            false
        }
    } catch (e: Exception) {
        // Exceptions are logged, not rethrown.
        Log.d("DownloadMessageService", "Instant Pong reply failed (connection closed): ${e.message}")
        false
    }
}
