/*
 * Reacts to a contact's acknowledgement by first fast-flushing that contact's outbound messages,
 * and stops there if the flush sent at least one. Otherwise it makes any of the contact's pending
 * or awaiting-pong messages with a future retry time due now. It then runs a retry of all pending
 * messages and re-checks each of the contact's rows. Exceptions, per message and overall, are
 * logged rather than propagated.
 */
package com.veldato.services

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import kotlin.jvm.internal.Ref

/**
 * After a TAP_ACK from a contact, fast-flush that contact's outbound messages and, if nothing was
 * flushed, make their pending messages due now and retry them.
 */
suspend fun handleIncomingAckRetry(
    service: TorService,
    message: Ref.ObjectRef<Message>,
    database: VeldaToDatabase,
) {
    try {
        val cid = message.element.contactId

        val messageService = MessageService(service)
        // The flush returns a Result whose value is a count; a failure is only logged and falls
        // through to the retry path.
        val flush = messageService.fastFlushForContact(cid, "tap-ack")
        if (flush.isFailure) {
            Log.w("TorService", "TAP_ACK fast flush failed: ${flush.exceptionOrNull()?.message}")
        } else if ((flush.getOrNull() ?: 0) > 0) {
            return
        }

        // Make messages with a future retry time due now
        val now = System.currentTimeMillis()
        // A message can appear in both queries, so rows are merged and deduplicated by id before
        // rescheduling.
        val defer = (
            database.messageDao().getPendingMessages() +
        database.messageDao().getMessagesAwaitingPong())
    .filter { it.contactId == cid }
    .distinctBy { it.id }
        for (m in defer) {
            val next = m.nextRetryAtMs
            // Only future retries are pulled forward: with next = now + 30000 the row is rewritten
            // to now, while null or past times are left as they are.
            if (next != null && next > now) {
                database.messageDao().updateRetrySchedule(m.id, m.retryCount, now, now)
            }
        }

        // Queried again so the rows reflect the schedule just rewritten.
        val toRetry = (
            database.messageDao().getPendingMessages() +
        database.messageDao().getMessagesAwaitingPong())
    .filter { it.contactId == cid }
    .distinctBy { it.id }

        if (toRetry.isEmpty()) return

        val retryService = MessageService(service)
        retryService.retryAllPendingMessages()
        for (row in toRetry) {
            // Each row has its own try, so one failing message does not stop the rest.
            try {
                // The row is re-read because the retry above may have changed or removed it.
                val current = database.messageDao().getMessageById(row.id) ?: continue
                if (current.messageDelivered) continue
                if (current.status == 1 || current.status == 2) continue

                when (current.status) {
                    5 -> {
                        Log.d(
                            "TorService",
                            "${row.messageId}: STATUS_PING_SENT already handled by retryAll after TAP_ACK",
                        )
                    }
                    7 -> {
                        retryService.sendPendingMessagesForContact(current.contactId)
                    }
                    else -> {
                        Log.d("TorService", "${row.messageId}: status=${current.status}, skipping")
                    }
                }
            } catch (e: Exception) {
                Log.e("TorService", "Failed to retry message ${row.messageId} after TAP_ACK", e)
            }
        }
    } catch (e: Exception) {
        Log.e("TorService", "Error processing TAP_ACK retry logic", e)
    }
}
