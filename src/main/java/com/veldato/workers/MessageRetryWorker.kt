package com.veldato.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.services.MessageService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

/** Sends again each message that went out but whose ACK did not come back in time. */
class MessageRetryWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /** Reopens and sends again each sent message (status 1) whose ACK is overdue; runs again while any still waits. */
    override suspend fun doWork(): Result {
        // The passphrase from KeyManager is needed to open the database; both singletons are
        // looked up on every run.
        val database = VeldaToDatabase.getInstance(applicationContext, KeyManager.getInstance(applicationContext).getDatabasePassphrase())
        val messageService = MessageService(applicationContext)
        val now = System.currentTimeMillis()
        // The DAO query takes the current time and the day limit; only rows still at status 1 are
        // kept for recovery.
        val waiting = database.messageDao().getMessagesNeedingRetry(now, GIVE_UP_DAYS).filter { it.status == 1 }
        for (message in waiting) {
            try {
                recoverStaleSentMessage(message, now, database, messageService)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a stop from WorkManager ends the loop instead of
                // being recorded as a send error.
                throw e
            } catch (e: Exception) {
                // A failed recovery stores the error and sets the next retry to 30 s after this
                // run's start time.
                updateMessageRetryState(e.toString(), message, database, now + ACK_TIMEOUT_MS)
            }
        }
        // APPEND_OR_REPLACE is used because this work is still running under the same unique name,
        // and KEEP would drop the new request.
        if (waiting.isNotEmpty()) schedule(applicationContext, ExistingWorkPolicy.APPEND_OR_REPLACE)
        return Result.success()
    }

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
        // The age is compared with the prefix's timeout: a 90 s old "blob_" message (90_000 ≥
        // 30_000) is reopened, while other messages wait until 120_000 ms.
        val timeoutMs = when {
            message.correlationId?.startsWith("blob_") == true -> 30_000L
            else -> 2 * 60_000L
        }
        if (ageMs < timeoutMs) {
            return false
        }

        // Reopen the message so it is picked up again by the pending send
        database.messageDao().updateMessageStatus(message.id, 7)
        // The age is shown in whole seconds, so 95_400 ms becomes "95s".
        database.messageDao().updateLastError(
            message.id,
            "MESSAGE_ACK timeout after ${ageMs / 1000}s; reopening blob send"
        )

        message.messageId
        val contactId = message.contactId
        // Every pending message for this contact is sent, not only the reopened one.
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
            // Line breaks become spaces and the text is cut to 256 characters, so the stored error
            // stays on one bounded line.
            val sanitizedError = errorMsg
                .replace("\n", " ")
                .replace("\r", " ")
                .take(256)
            // The count comes from the row as it was read at the start of this run, plus one.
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
            // The failure is only logged, so the loop in doWork goes on with the next message.
            Log.e("MessageRetryWorker", "Failed to update message retry state: ${e.message}", e)
        }
    }

    companion object {
        private const val WORK_NAME = "message-retry"
        private const val ACK_TIMEOUT_MS = 30_000L
        private const val GIVE_UP_DAYS = 7L

        /** Checks the sent messages' ACKs once the shorter timeout has passed. */
        fun schedule(context: Context, policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP) {
            // With the default KEEP, a call made while this work is queued or running is ignored.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME, policy, OneTimeWorkRequestBuilder<MessageRetryWorker>().setInitialDelay(ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS).build()
            )
        }
    }
}
