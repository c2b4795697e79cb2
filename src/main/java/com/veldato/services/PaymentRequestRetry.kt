/*
 * Makes one more Ping attempt for an already saved message after a warm-up wait, logging failures
 * instead of throwing.
 */
package com.veldato.services

import android.util.Log

import com.veldato.database.entities.Message

import kotlinx.coroutines.delay

internal suspend fun MessageService.retryPaymentRequestAfterWarmUp(delayMs: Long, savedMessage: Message) {
    // Waits 500 ms beyond the requested delay, so 1000 gives a 1500 ms pause.
    delay(delayMs + 500)
    try {
        sendPingForMessage(savedMessage).onFailure { e ->
            Log.w("MessageService", "Retry after warm-up still failed: ${e.message}")
        }
    } catch (e: Exception) {
        Log.w("MessageService", "Retry after warm-up threw exception: ${e.message}")
    }
}
