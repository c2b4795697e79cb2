package com.veldato.workers

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.services.MessageService

class MessageRetryWorker {

    /**
     * Returns true only when an undelivered message outlived its timeout and was reopened;
     * delivered or younger messages are left as they are.
     */
    private suspend fun recoverStaleSentMessage(
        message: Message,
        now: Long,
        database: VeldaToDatabase,
        messageService: MessageService
    ): Boolean {
        if (message.messageDelivered) {
            return false
        }

        val ageMs = now - message.timestamp
        val timeoutMs = when {
            // Correlation ids starting with "blob_" time out after 30 seconds; all others after
            // two minutes.
            message.correlationId?.startsWith("blob_") == true -> 30_000L
            else -> 2 * 60_000L
        }
        // If the clock went backwards, the age is negative and this also returns false.
        if (ageMs < timeoutMs) {
            return false
        }

        // Reopen the message so it is picked up again by the pending send
        database.messageDao().updateMessageStatus(message.id, 7)
        database.messageDao().updateLastError(
            message.id,
            "MESSAGE_ACK timeout after ${ageMs / 1000}s; reopening blob send"
        )

        message.messageId
        val contactId = message.contactId
        messageService.sendPendingMessagesForContact(contactId)
        return true
    }

    private suspend fun updateMessageRetryState(
        errorMsg: String,
        message: Message,
        database: VeldaToDatabase,
        nextRetryMs: Long
    ): Int {
        return try {
            // Line breaks become spaces and the text is capped at 256 characters, so the stored
            // error stays one bounded line.
            val sanitizedError = errorMsg
                .replace("\n", " ")
                .replace("\r", " ")
                .take(256)
            // For example, a message at retryCount 2 is stored as attempt 3.
            val retryCount = message.retryCount + 1
            database.messageDao().updateRetryStateWithError(
                message.id,
                retryCount,
                System.currentTimeMillis(),
                nextRetryMs,
                sanitizedError
            )
            Log.d(
                "MessageRetryWorker",
                "Updated message ${message.messageId} retry state: attempt $retryCount, next retry at $nextRetryMs"
            )
        } catch (e: Exception) {
            // A failed write is logged and not rethrown.
            Log.e("MessageRetryWorker", "Failed to update message retry state: ${e.message}", e)
        }
    }
}
