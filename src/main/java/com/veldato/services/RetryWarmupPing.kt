/*
 * Waits, then resends a message's ping once; failures and thrown exceptions are only logged under
 * the caller's label.
 */
package com.veldato.services

import android.util.Log
import com.veldato.database.entities.Message
import kotlinx.coroutines.delay

private const val TAG = "MessageService"

internal suspend fun MessageService.retryWarmupPing(
    retryDelay: Long,
    message: Message,
    sendLabel: String
) {
    // Waits 500 ms beyond the requested delay, so a 2000 ms hint gives a 2500 ms wait.
    delay(retryDelay + 500)
    try {
        val fallbackPingResult = sendPingForMessage(message)
        if (fallbackPingResult.isFailure) {
            Log.w(TAG, "[$sendLabel] Fallback PING retry failed for ${message.messageId}: ${fallbackPingResult.exceptionOrNull()?.message}")
        }
    } catch (e: Exception) {
        Log.w(TAG, "[$sendLabel] Fallback PING retry threw for ${message.messageId}: ${e.message}")
    }
}
