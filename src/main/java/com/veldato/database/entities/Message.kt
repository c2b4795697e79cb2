/*
 * Defines the messages row. Each message belongs to a contact and is removed with it through the
 * cascading foreign key. messageId is unique, and so is pingId, though SQLite's unique index lets
 * any number of rows leave pingId NULL.
 */
package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One message of a conversation, sent or received, with its delivery state (ping, pong, ACKs),
 * retry schedule, payment fields and self-destruct timer.
 */
@Entity(
    tableName = "messages",
    foreignKeys = [
        ForeignKey(
            entity = Contact::class,
            parentColumns = ["id"],
            childColumns = ["contactId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("contactId"),
        Index("timestamp"),
        Index("messageId", unique = true),
        Index("pingId", unique = true)
    ]
)
/**
 * An insert whose contactId matches no contact is rejected by the foreign key. Defaults:
 * isSentByMe false, status 0, messageType TEXT, unread, no delivery flags set, no retries, and
 * requiresReadReceipt true. pongDelivered is the only nullable delivery flag and defaults to
 * false. encryptedContent, signatureBase64 and nonceBase64 default to empty strings rather than
 * null.
 */
data class Message(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contactId: Long,
    val messageId: String,
    val encryptedContent: String = "",
    val isSentByMe: Boolean = false,
    val timestamp: Long,
    val status: Int = 0,
    val signatureBase64: String = "",
    val nonceBase64: String = "",
    val messageNonce: Long = 0,
    val messageType: String = "TEXT",
    val voiceDuration: Int? = null,
    val voiceFilePath: String? = null,
    val attachmentType: String? = null,
    val attachmentData: String? = null,
    val isRead: Boolean = false,
    val selfDestructAt: Long? = null,
    val requiresReadReceipt: Boolean = true,
    val pingId: String? = null,
    val pingTimestamp: Long? = null,
    val encryptedPayload: String? = null,
    val retryCount: Int = 0,
    val lastRetryTimestamp: Long? = null,
    val nextRetryAtMs: Long? = null,
    val lastError: String? = null,
    val pingDelivered: Boolean = false,
    val messageDelivered: Boolean = false,
    val tapDelivered: Boolean = false,
    val pongDelivered: Boolean? = false,
    val pingWireBytes: String? = null,
    val paymentQuoteJson: String? = null,
    val paymentStatus: String? = null,
    val txSignature: String? = null,
    val paymentToken: String? = null,
    val paymentAmount: Long? = null,
    val correlationId: String? = null,
    val replyToMessageId: String? = null,
    val isEdited: Boolean = false,
    val selfDestructTtl: Double? = null,
    val isPinned: Boolean = false
)
