/*
 * Starts delivery of a newly sent message on one of two paths. In fast mode it tries a direct send
 * and falls back to a ping when that send reports failure. Otherwise it sends a ping and leaves
 * completion to a later pong poll.
 */
package com.veldato.services

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import java.util.regex.Pattern

private const val TAG = "MessageService"

internal suspend fun MessageService.deliverInitialMessage(
    useFastMode: Boolean,
    message: Message,
    database: VeldaToDatabase,
    contact: Contact,
    encryptedBytes: ByteArray
) {
    if (useFastMode) {
        var messageSentSuccessfully = applyFastSendResult(database, message, contact, encryptedBytes, 3, "FAST_MODE text")
        if (!messageSentSuccessfully) {
            sendFallbackPingAfterFastFailure(message, "FAST_MODE text")
        }
    } else {
        try {
            val pingResult = sendPingForMessage(message)
            if (pingResult.isSuccess) {
                Log.i(TAG, "Ping sent successfully, will poll for Pong later")
            } else {
                val pingError = pingResult.exceptionOrNull()?.message ?: "Unknown error"
                Log.w(TAG, "Ping send failed: $pingError")
                // Only warm-up failures get a scheduled retry; other ping errors are just logged.
                if (pingError.contains("warming up")) {
                    // Use the delay named in the error, or a default one
                    val retryMatch = Pattern.compile("retry in (\\d+)ms").matcher(pingError)
                    // For an error containing "retry in 1500ms" the delay is 1500; with no match
                    // or an unparsable number it is 2000.
                    val retryDelay = (if(retryMatch.find()) retryMatch.group(1) else null)?.toLongOrNull() ?: 2000L
                    scheduleWarmupPingRetry(message, retryDelay, "initial text")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Immediate Ping send failed, retry worker will retry: ${e.message}")
        }
    }
}
