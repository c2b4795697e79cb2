/*
 * Declares message storage for all conversations as suspend calls, except
 * getMessagesForContactFlow, which returns a Flow. Rows are addressed in several ways: a Long row
 * id, a String messageId used by edits, TTLs, pins, status, payments and deletes, and separate
 * correlation and ping ids. Every time-dependent member takes the current time or a cutoff from
 * its caller as an argument. Retry state has several writers, and each sets a different subset of
 * the retry fields.
 */
package com.veldato.database.dao

import app.database.adapter.UnreadCountResult
import com.veldato.database.entities.Message
import dao.BlobLookupRow
import dao.DeleteInfo
import kotlinx.coroutines.flow.Flow

/**
 * Messages of every conversation with their delivery, retry and payment state.
 */
interface MessageDao {
    suspend fun insertMessage(message: Message): Long

    suspend fun insertMessages(messages: List<Message>)

    suspend fun deleteMessage(message: Message)

    suspend fun updateMessage(message: Message)

    suspend fun getMessagesForContact(contactId: Long): List<Message>

    fun getMessagesForContactFlow(contactId: Long): Flow<List<Message>>

    suspend fun getMessagesPendingBlobSend(contactId: Long): List<Message>

    suspend fun getAttachmentData(messageId: Long): String?

    suspend fun getEncryptedPayload(messageId: Long): String?

    suspend fun getVoiceMessagesForContact(contactId: Long): List<Message>

    suspend fun getImageMessagesForContact(contactId: Long): List<Message>

    suspend fun getMessageByCorrelationId(correlationId: String): Message?

    suspend fun getMessageById(messageId: Long): Message?

    suspend fun getLastMessage(contactId: Long): Message?

    suspend fun getLastMessagePerContact(): List<Message>

    suspend fun getUnreadCount(contactId: Long): Int

    suspend fun getTotalUnreadCount(): Int

    suspend fun markAsRead(messageId: Long)

    suspend fun markAllAsRead(contactId: Long)

    suspend fun updateMessageStatus(messageId: Long, status: Int)

    suspend fun updateMessageStatusByMessageId(messageId: String, status: Int)

    /**
     * applyEdit and setSelfDestructTtl address a message by its String messageId. The TTL is a
     * Double, unlike the Long times used elsewhere.
     */
    suspend fun applyEdit(messageId: String, newEncryptedContent: String)

    suspend fun setSelfDestructTtl(messageId: String, ttl: Double)

    suspend fun activatePendingTtls(contactId: Long, now: Long): Int

    suspend fun setPinned(messageId: Long, pinned: Boolean)

    suspend fun setPinnedByMessageId(messageId: String, pinned: Boolean)

    suspend fun getPinnedMessages(contactId: Long): List<Message>

    suspend fun getUnreadCountsGrouped(): List<UnreadCountResult>

    suspend fun deleteExpiredMessages(currentTime: Long): Int

    suspend fun getExpiredMessages(currentTime: Long): List<Message>

    suspend fun updatePingWireBytes(messageId: Long, pingWireBytes: String)

    /**
     * For both pings and messages, the delivered flag and the new status are passed together in
     * one call.
     */
    suspend fun updatePingDeliveredStatus(messageId: Long, pingDelivered: Boolean, status: Int)

    suspend fun markPingDelivered(pingId: String)

    suspend fun updateMessageDeliveredStatus(messageId: Long, messageDelivered: Boolean, status: Int)

    suspend fun updateTapDelivered(messageId: Long, tapDelivered: Boolean)

    /**
     * Retry writers, from narrowest to widest: updateRetryState sets count and last time;
     * stampRetryCooldown sets last and next time; updateRetrySchedule sets all three;
     * updateRetryStateWithError also sets lastError.
     */
    suspend fun updateRetryState(messageId: Long, retryCount: Int, lastRetryTimestamp: Long)

    suspend fun getMessagesAwaitingPong(): List<Message>

    suspend fun getStoredPayloadFastRetryCandidates(cutoffMs: Long, limit: Int): List<Message>

    suspend fun getStoredPayloadFastRetryCandidatesForContact(contactId: Long, cutoffMs: Long, limit: Int): List<Message>

    suspend fun getContactsWithPongReceived(): List<Long>

    suspend fun getMessagesNeedingRetry(currentTimeMs: Long, giveupAfterDays: Long): List<Message>

    suspend fun revertStaleSentMessages(cutoffMs: Long): Int

    suspend fun unstickStaleSentMessages(staleCutoffMs: Long): Int

    suspend fun unstickFalseDeliveredMessages(staleCutoffMs: Long): Int

    suspend fun stampRetryCooldown(messageId: Long, lastRetryTimestamp: Long, nextRetryAtMs: Long)

    /**
     * Three backoff resets return Int: two act on all messages and one on a single contact.
     */
    suspend fun resetAllRetryBackoffs(): Int

    suspend fun clearAllRetryBackoff(): Int

    suspend fun resetRetryBackoffsForContact(contactId: Long): Int

    suspend fun updateRetrySchedule(messageId: Long, retryCount: Int, lastRetryTimestamp: Long, nextRetryAtMs: Long)

    suspend fun updateRetryStateWithError(messageId: Long, retryCount: Int, lastRetryTimestamp: Long, nextRetryAtMs: Long, lastError: String?)

    /**
     * Payment updates come in two keyings: updatePaymentStatus takes the String messageId and
     * updatePaymentFields the Long row id. Both take a status string and a transaction signature.
     */
    suspend fun updatePaymentStatus(messageId: String, status: String, txSignature: String)

    suspend fun updatePaymentFields(messageId: Long, paymentStatus: String, txSignature: String)

    suspend fun updateLastError(messageId: Long, error: String?)

    suspend fun getDeleteInfoForContact(contactId: Long): List<DeleteInfo>

    suspend fun deleteMessagesForContact(contactId: Long)

    suspend fun deleteAllMessages()

    suspend fun deleteMessageById(messageId: Long)

    suspend fun getMessageCount(contactId: Long): Int

    suspend fun getPendingMessages(): List<Message>

    suspend fun getMessageByPingId(pingId: String): Message?

    suspend fun getMessageByMessageId(messageId: String): Message?

    suspend fun deleteByMessageId(messageId: String): Int

    suspend fun messageExists(messageId: String): Boolean

    suspend fun getRecentMessages(contactId: Long, limit: Int): List<Message>

    suspend fun getMessageCountForContact(contactId: Long): Int

    suspend fun getBlobLookupRows(contactId: Long): List<BlobLookupRow>

    suspend fun getPendingPingsForContact(contactId: Long): List<Message>

    suspend fun getFastModePendingAck(cutoffMs: Long): List<Message>
}
