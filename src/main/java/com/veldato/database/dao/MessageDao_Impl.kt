/*
 * Implements MessageDao over the messages table of a Room database by binding SQL statements by
 * hand. Three Room entity adapters turn a Message into its 40 column values for insert-or-replace,
 * update by id and delete by id. The query methods prepare SQL, bind arguments by 1-based
 * position, step the rows and rebuild Message objects from 0-based column indexes in one fixed
 * order. Every suspend method hands its work to d1_2.U, passing the shared __db and a lambda that
 * receives a connection; reads pass true, false and writes pass false, true. Full-row reads never
 * return encryptedPayload and drop very large attachmentData, so those values come from separate
 * single-column reads. Status columns are compared against fixed integer codes, so every method
 * that sets or filters status depends on the same numbers.
 */
package com.veldato.database.dao

import a.a_2
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.Message
import dao.BlobLookupRow
import dao.DeleteInfo
import app.database.adapter.UnreadCountResult
import kotlinx.coroutines.flow.Flow
import w5.d1_2
import app.logging.g_2

/**
 * Each instance keeps only the database reference and three adapter objects, all fixed at
 * construction. No method keeps results between calls, and each statement is prepared and closed
 * inside the call that uses it.
 */
public class MessageDao_Impl(
  __db: RoomDatabase,
) : MessageDao {
  /**
   * Passed unchanged to d1_2.U or a_2.j by every instance method below; the companion function is
   * the only code here that does not use it.
   */
  private val __db: RoomDatabase

  init {
    // Assigned in init rather than in the primary constructor, with the same effect: the property
    // holds the constructor argument before any method can run. The adapter properties below do
    // not read __db, so the order in which they and this block are initialised does not matter.
    this.__db = __db
  }

  /**
   * Shared by insertMessage, insertMessages and the companion's writeMessageList, so all three
   * write rows with the same SQL and the same bind order. Room's EntityInsertAdapter takes the SQL
   * from createQuery, prepares it on the connection it is given and calls bind for each entity
   * before stepping the statement.
   */
  private val __insertAdapterOfMessage: EntityInsertAdapter<Message> = object : EntityInsertAdapter<Message>() {
    // INSERT OR REPLACE removes any existing row that clashes on the primary key or a unique
    // constraint and then writes the new one. Re-inserting a Message whose id already exists
    // therefore overwrites all 40 columns instead of failing. nullif(?, 0) turns an id of 0 into
    // NULL; for an integer primary key SQLite then assigns the next row id, while any other id is
    // stored as given.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `messages` (`id`,`contactId`,`messageId`,`encryptedContent`,`isSentByMe`,`timestamp`,`status`,`signatureBase64`,`nonceBase64`,`messageNonce`,`messageType`,`voiceDuration`,`voiceFilePath`,`attachmentType`,`attachmentData`,`isRead`,`selfDestructAt`,`requiresReadReceipt`,`pingId`,`pingTimestamp`,`encryptedPayload`,`retryCount`,`lastRetryTimestamp`,`nextRetryAtMs`,`lastError`,`pingDelivered`,`messageDelivered`,`tapDelivered`,`pongDelivered`,`pingWireBytes`,`paymentQuoteJson`,`paymentStatus`,`txSignature`,`paymentToken`,`paymentAmount`,`correlationId`,`replyToMessageId`,`isEdited`,`selfDestructTtl`,`isPinned`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds indexes 1 to 40 in the order of the column list above. A column added to the table
    // needs a new placeholder here and the same index in the update adapter. It also needs a
    // matching position in every SELECT list and Message constructor call in this class.
    protected override fun bind(statement: SQLiteStatement, entity: Message) {
      // Bound as a plain number; nullif in the SQL, not this code, decides whether the value
      // becomes NULL. Example: id 0 becomes NULL and gets a fresh row id, while id 17 replaces row
      // 17.
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.contactId)
      // messageId, encryptedContent, signatureBase64, nonceBase64 and messageType are non-null in
      // the entity and are bound without a null check. The readers below likewise call getText on
      // these columns without testing isNull.
      statement.bindText(3, entity.messageId)
      statement.bindText(4, entity.encryptedContent)
      // SQLite has no boolean type, so true is stored as 1 and false as 0. Every reader in this
      // class turns any nonzero value back into true.
      val _tmp: Int = if (entity.isSentByMe) 1 else 0
      statement.bindLong(5, _tmp.toLong())
      statement.bindLong(6, entity.timestamp)
      // status is an Int code widened to Long for bindLong. Many WHERE clauses below compare this
      // column with literal codes, so the value written here decides which of those queries will
      // later select the row.
      statement.bindLong(7, entity.status.toLong())
      statement.bindText(8, entity.signatureBase64)
      statement.bindText(9, entity.nonceBase64)
      // messageNonce is a non-null Long and is bound as is.
      statement.bindLong(10, entity.messageNonce)
      statement.bindText(11, entity.messageType)
      // Nullable columns share one pattern: the property is copied into a local so Kotlin can
      // smart-cast it, and NULL is bound explicitly when the value is absent. Example:
      // voiceDuration null binds NULL at 12, and voiceDuration 42 binds 42.
      val _tmpVoiceDuration: Int? = entity.voiceDuration
      if (_tmpVoiceDuration == null) {
        // Binding NULL explicitly matters when insertMessages reuses the statement for the next
        // list element, because SQLite keeps a parameter's previous binding after a reset.
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpVoiceDuration.toLong())
      }
      val _tmpVoiceFilePath: String? = entity.voiceFilePath
      if (_tmpVoiceFilePath == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpVoiceFilePath)
      }
      val _tmpAttachmentType: String? = entity.attachmentType
      if (_tmpAttachmentType == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpAttachmentType)
      }
      val _tmpAttachmentData: String? = entity.attachmentData
      if (_tmpAttachmentData == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpAttachmentData)
      }
      // isRead is written from the entity. A received message of a counted type inserted with
      // isRead false therefore counts toward getUnreadCount until markAsRead or markAllAsRead sets
      // it.
      val _tmp_1: Int = if (entity.isRead) 1 else 0
      statement.bindLong(16, _tmp_1.toLong())
      // selfDestructAt is an absolute deadline that deleteExpiredMessages compares with the time
      // it is given; NULL means no deadline. setSelfDestructTtl only acts while this column is
      // NULL.
      val _tmpSelfDestructAt: Long? = entity.selfDestructAt
      if (_tmpSelfDestructAt == null) {
        statement.bindNull(17)
      } else {
        statement.bindLong(17, _tmpSelfDestructAt)
      }
      val _tmp_2: Int = if (entity.requiresReadReceipt) 1 else 0
      statement.bindLong(18, _tmp_2.toLong())
      val _tmpPingId: String? = entity.pingId
      if (_tmpPingId == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpPingId)
      }
      val _tmpPingTimestamp: Long? = entity.pingTimestamp
      if (_tmpPingTimestamp == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpPingTimestamp)
      }
      // encryptedPayload is written in full here, although the full-row reads in this class never
      // return it; getEncryptedPayload and getBlobLookupRows read it back.
      val _tmpEncryptedPayload: String? = entity.encryptedPayload
      if (_tmpEncryptedPayload == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpEncryptedPayload)
      }
      // retryCount is non-null, so it is always stored as a number and never as NULL.
      statement.bindLong(22, entity.retryCount.toLong())
      val _tmpLastRetryTimestamp: Long? = entity.lastRetryTimestamp
      if (_tmpLastRetryTimestamp == null) {
        statement.bindNull(23)
      } else {
        statement.bindLong(23, _tmpLastRetryTimestamp)
      }
      // NULL in nextRetryAtMs means no retry time is stored. Several bulk methods below set this
      // column back to NULL.
      val _tmpNextRetryAtMs: Long? = entity.nextRetryAtMs
      if (_tmpNextRetryAtMs == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmpNextRetryAtMs)
      }
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(25)
      } else {
        statement.bindText(25, _tmpLastError)
      }
      // The three delivery flags are plain booleans stored as 1 or 0. messageDelivered = 0 is a
      // condition in several retry queries and updates below.
      val _tmp_3: Int = if (entity.pingDelivered) 1 else 0
      statement.bindLong(26, _tmp_3.toLong())
      val _tmp_4: Int = if (entity.messageDelivered) 1 else 0
      statement.bindLong(27, _tmp_4.toLong())
      val _tmp_5: Int = if (entity.tapDelivered) 1 else 0
      statement.bindLong(28, _tmp_5.toLong())
      // pongDelivered has three states: null binds NULL, true binds 1 and false binds 0. The
      // readers keep NULL as null rather than reading it as false.
      val _tmp_6: Int? = entity.pongDelivered?.let { if (it) 1 else 0 }
      if (_tmp_6 == null) {
        statement.bindNull(29)
      } else {
        statement.bindLong(29, _tmp_6.toLong())
      }
      val _tmpPingWireBytes: String? = entity.pingWireBytes
      if (_tmpPingWireBytes == null) {
        statement.bindNull(30)
      } else {
        statement.bindText(30, _tmpPingWireBytes)
      }
      val _tmpPaymentQuoteJson: String? = entity.paymentQuoteJson
      if (_tmpPaymentQuoteJson == null) {
        statement.bindNull(31)
      } else {
        statement.bindText(31, _tmpPaymentQuoteJson)
      }
      val _tmpPaymentStatus: String? = entity.paymentStatus
      if (_tmpPaymentStatus == null) {
        statement.bindNull(32)
      } else {
        statement.bindText(32, _tmpPaymentStatus)
      }
      val _tmpTxSignature: String? = entity.txSignature
      if (_tmpTxSignature == null) {
        statement.bindNull(33)
      } else {
        statement.bindText(33, _tmpTxSignature)
      }
      val _tmpPaymentToken: String? = entity.paymentToken
      if (_tmpPaymentToken == null) {
        statement.bindNull(34)
      } else {
        statement.bindText(34, _tmpPaymentToken)
      }
      // paymentAmount is a nullable Long bound as a 64-bit integer, so large amounts are stored
      // without rounding.
      val _tmpPaymentAmount: Long? = entity.paymentAmount
      if (_tmpPaymentAmount == null) {
        statement.bindNull(35)
      } else {
        statement.bindLong(35, _tmpPaymentAmount)
      }
      // correlationId may be NULL. getMessageByCorrelationId and getFastModePendingAck never match
      // such rows, because a comparison with NULL is never true.
      val _tmpCorrelationId: String? = entity.correlationId
      if (_tmpCorrelationId == null) {
        statement.bindNull(36)
      } else {
        statement.bindText(36, _tmpCorrelationId)
      }
      val _tmpReplyToMessageId: String? = entity.replyToMessageId
      if (_tmpReplyToMessageId == null) {
        statement.bindNull(37)
      } else {
        statement.bindText(37, _tmpReplyToMessageId)
      }
      val _tmp_7: Int = if (entity.isEdited) 1 else 0
      statement.bindLong(38, _tmp_7.toLong())
      val _tmpSelfDestructTtl: Double? = entity.selfDestructTtl
      if (_tmpSelfDestructTtl == null) {
        statement.bindNull(39)
      } else {
        // selfDestructTtl is the only REAL column. bindDouble keeps the fraction that
        // activatePendingTtls later multiplies by 1000 and truncates.
        statement.bindDouble(39, _tmpSelfDestructTtl)
      }
      val _tmp_8: Int = if (entity.isPinned) 1 else 0
      // Index 40 is the last placeholder of the statement. SQLite treats a placeholder that was
      // never bound as NULL, so the statement text and these indexes must stay in step.
      statement.bindLong(40, _tmp_8.toLong())
    }
  }

  /**
   * Used only by deleteMessage. Only id is bound, so a Message with outdated fields still deletes
   * the right row, and an id with no row deletes nothing.
   */
  private val __deleteAdapterOfMessage: EntityDeleteOrUpdateAdapter<Message> = object : EntityDeleteOrUpdateAdapter<Message>() {
    // Same SQL as deleteMessageById; the two differ only in taking an entity or a bare id.
    protected override fun createQuery(): String = "DELETE FROM `messages` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Message) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Used only by updateMessage. Room's EntityDeleteOrUpdateAdapter.handle prepares this SQL, calls
   * bind for the entity and steps the statement. The row is found by id, and an id with no row
   * leaves the table unchanged.
   */
  private val __updateAdapterOfMessage: EntityDeleteOrUpdateAdapter<Message> = object : EntityDeleteOrUpdateAdapter<Message>() {
    // UPDATE OR ABORT stops the statement and undoes its own change if a constraint fails, leaving
    // the row as it was. Every column is set from the entity, so fields the caller did not mean to
    // change are written too.
    protected override fun createQuery(): String = "UPDATE OR ABORT `messages` SET `id` = ?,`contactId` = ?,`messageId` = ?,`encryptedContent` = ?,`isSentByMe` = ?,`timestamp` = ?,`status` = ?,`signatureBase64` = ?,`nonceBase64` = ?,`messageNonce` = ?,`messageType` = ?,`voiceDuration` = ?,`voiceFilePath` = ?,`attachmentType` = ?,`attachmentData` = ?,`isRead` = ?,`selfDestructAt` = ?,`requiresReadReceipt` = ?,`pingId` = ?,`pingTimestamp` = ?,`encryptedPayload` = ?,`retryCount` = ?,`lastRetryTimestamp` = ?,`nextRetryAtMs` = ?,`lastError` = ?,`pingDelivered` = ?,`messageDelivered` = ?,`tapDelivered` = ?,`pongDelivered` = ?,`pingWireBytes` = ?,`paymentQuoteJson` = ?,`paymentStatus` = ?,`txSignature` = ?,`paymentToken` = ?,`paymentAmount` = ?,`correlationId` = ?,`replyToMessageId` = ?,`isEdited` = ?,`selfDestructTtl` = ?,`isPinned` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Message) {
      // SET id receives the same entity.id that index 41 binds to the WHERE clause, so this update
      // can never move a row to another id.
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.contactId)
      statement.bindText(3, entity.messageId)
      // Indexes 2 to 40 repeat the insert adapter's bind order exactly; a change to one bind
      // method has to be made in the other as well.
      statement.bindText(4, entity.encryptedContent)
      val _tmp: Int = if (entity.isSentByMe) 1 else 0
      statement.bindLong(5, _tmp.toLong())
      statement.bindLong(6, entity.timestamp)
      statement.bindLong(7, entity.status.toLong())
      statement.bindText(8, entity.signatureBase64)
      statement.bindText(9, entity.nonceBase64)
      statement.bindLong(10, entity.messageNonce)
      statement.bindText(11, entity.messageType)
      val _tmpVoiceDuration: Int? = entity.voiceDuration
      if (_tmpVoiceDuration == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpVoiceDuration.toLong())
      }
      val _tmpVoiceFilePath: String? = entity.voiceFilePath
      if (_tmpVoiceFilePath == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpVoiceFilePath)
      }
      val _tmpAttachmentType: String? = entity.attachmentType
      if (_tmpAttachmentType == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpAttachmentType)
      }
      // A Message loaded by the full-row queries in this class has attachmentData null when the
      // stored text exceeded 1,800,000 characters. That null is what gets written here.
      val _tmpAttachmentData: String? = entity.attachmentData
      if (_tmpAttachmentData == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpAttachmentData)
      }
      val _tmp_1: Int = if (entity.isRead) 1 else 0
      statement.bindLong(16, _tmp_1.toLong())
      val _tmpSelfDestructAt: Long? = entity.selfDestructAt
      if (_tmpSelfDestructAt == null) {
        statement.bindNull(17)
      } else {
        statement.bindLong(17, _tmpSelfDestructAt)
      }
      val _tmp_2: Int = if (entity.requiresReadReceipt) 1 else 0
      statement.bindLong(18, _tmp_2.toLong())
      val _tmpPingId: String? = entity.pingId
      if (_tmpPingId == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpPingId)
      }
      val _tmpPingTimestamp: Long? = entity.pingTimestamp
      if (_tmpPingTimestamp == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpPingTimestamp)
      }
      // encryptedPayload is taken from the entity like every other column. The full-row queries in
      // this class always load it as null, so passing such a Message here stores NULL in this
      // column.
      val _tmpEncryptedPayload: String? = entity.encryptedPayload
      if (_tmpEncryptedPayload == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpEncryptedPayload)
      }
      statement.bindLong(22, entity.retryCount.toLong())
      val _tmpLastRetryTimestamp: Long? = entity.lastRetryTimestamp
      if (_tmpLastRetryTimestamp == null) {
        statement.bindNull(23)
      } else {
        statement.bindLong(23, _tmpLastRetryTimestamp)
      }
      val _tmpNextRetryAtMs: Long? = entity.nextRetryAtMs
      if (_tmpNextRetryAtMs == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmpNextRetryAtMs)
      }
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(25)
      } else {
        statement.bindText(25, _tmpLastError)
      }
      val _tmp_3: Int = if (entity.pingDelivered) 1 else 0
      statement.bindLong(26, _tmp_3.toLong())
      val _tmp_4: Int = if (entity.messageDelivered) 1 else 0
      statement.bindLong(27, _tmp_4.toLong())
      val _tmp_5: Int = if (entity.tapDelivered) 1 else 0
      statement.bindLong(28, _tmp_5.toLong())
      // Same three-state mapping as in the insert adapter: null stays NULL.
      val _tmp_6: Int? = entity.pongDelivered?.let { if (it) 1 else 0 }
      if (_tmp_6 == null) {
        statement.bindNull(29)
      } else {
        statement.bindLong(29, _tmp_6.toLong())
      }
      val _tmpPingWireBytes: String? = entity.pingWireBytes
      if (_tmpPingWireBytes == null) {
        statement.bindNull(30)
      } else {
        statement.bindText(30, _tmpPingWireBytes)
      }
      val _tmpPaymentQuoteJson: String? = entity.paymentQuoteJson
      if (_tmpPaymentQuoteJson == null) {
        statement.bindNull(31)
      } else {
        statement.bindText(31, _tmpPaymentQuoteJson)
      }
      val _tmpPaymentStatus: String? = entity.paymentStatus
      if (_tmpPaymentStatus == null) {
        statement.bindNull(32)
      } else {
        statement.bindText(32, _tmpPaymentStatus)
      }
      val _tmpTxSignature: String? = entity.txSignature
      if (_tmpTxSignature == null) {
        statement.bindNull(33)
      } else {
        statement.bindText(33, _tmpTxSignature)
      }
      val _tmpPaymentToken: String? = entity.paymentToken
      if (_tmpPaymentToken == null) {
        statement.bindNull(34)
      } else {
        statement.bindText(34, _tmpPaymentToken)
      }
      val _tmpPaymentAmount: Long? = entity.paymentAmount
      if (_tmpPaymentAmount == null) {
        statement.bindNull(35)
      } else {
        statement.bindLong(35, _tmpPaymentAmount)
      }
      val _tmpCorrelationId: String? = entity.correlationId
      if (_tmpCorrelationId == null) {
        statement.bindNull(36)
      } else {
        statement.bindText(36, _tmpCorrelationId)
      }
      val _tmpReplyToMessageId: String? = entity.replyToMessageId
      if (_tmpReplyToMessageId == null) {
        statement.bindNull(37)
      } else {
        statement.bindText(37, _tmpReplyToMessageId)
      }
      val _tmp_7: Int = if (entity.isEdited) 1 else 0
      statement.bindLong(38, _tmp_7.toLong())
      val _tmpSelfDestructTtl: Double? = entity.selfDestructTtl
      if (_tmpSelfDestructTtl == null) {
        statement.bindNull(39)
      } else {
        statement.bindDouble(39, _tmpSelfDestructTtl)
      }
      val _tmp_8: Int = if (entity.isPinned) 1 else 0
      statement.bindLong(40, _tmp_8.toLong())
      // Binds the WHERE id; it is index 41 because the 40 SET placeholders come first in the
      // statement.
      statement.bindLong(41, entity.id)
    }
  }

  /**
   * Returns the row id from Room's insertAndReturnId. For an integer primary key, an entity with
   * id 0 gets a newly assigned id, and any other id is returned as given. Like every other write
   * in this class, it calls d1_2.U with false, true.
   */
  public override suspend fun insertMessage(message: Message): Long = d1_2.U(__db, false, true) { _connection ->
    __insertAdapterOfMessage.insertAndReturnId(_connection, message)
  }

  /**
   * Runs the insert once per list element on the same prepared statement. Each element follows the
   * REPLACE and id-0 rules of insertMessage, no ids are returned, and an empty list writes
   * nothing.
   */
  public override suspend fun insertMessages(messages: List<Message>): Unit = d1_2.U(__db, false, true) { _connection ->
    __insertAdapterOfMessage.insert(_connection, messages)
  }

  /**
   * Removes the row whose id equals message.id; the other fields of message are ignored.
   */
  public override suspend fun deleteMessage(message: Message): Unit = d1_2.U(__db, false, true) { _connection ->
    __deleteAdapterOfMessage.handle(_connection, message)
  }

  /**
   * Overwrites all 40 columns of the row whose id equals message.id with the entity's values. It
   * inserts nothing when no such row exists.
   */
  public override suspend fun updateMessage(message: Message): Unit = d1_2.U(__db, false, true) { _connection ->
    __updateAdapterOfMessage.handle(_connection, message)
  }

  /**
   * Loads a whole conversation as one list. getMessagesForContactFlow runs the same SQL and
   * mapping for observers, and getRecentMessages is the newest-first variant with a limit.
   */
  public override suspend fun getMessagesForContact(contactId: Long): List<Message> {
    // Returns rows oldest first and leaves out PROFILE_UPDATE, REACTION and EDIT rows.
    // attachmentData longer than 1,800,000 characters comes back NULL, and encryptedPayload is
    // always NULL, so large text stays out of the list. getAttachmentData and getEncryptedPayload
    // read the stored values for one message.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT') ORDER BY timestamp ASC"
    // Every read in this class calls d1_2.U with true, false and returns the value the lambda
    // produces.
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // close() in finally releases the statement even when stepping or mapping throws.
      try {
        var _argIndex: Int = 1
        // Parameters are 1-based, while the getters below use 0-based column indexes.
        _stmt.bindLong(_argIndex, contactId)
        // buildList returns an empty list, never null, when the contact has no matching rows.
        buildList {
          // step() moves to the next row and returns false after the last one, which ends the
          // loop.
          while (_stmt.step()) {
            // Indexes 0 to 39 follow the SELECT list order. The Message constructor is positional,
            // so reordering either the column list or the constructor arguments silently swaps
            // values of the same type.
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            // A stored 0 reads as false and any other number as true.
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            // Nullable columns are checked with isNull first, because the numeric getters return a
            // primitive and cannot report a missing value.
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            // null here means either that no attachment is stored or that the stored one is over
            // the 1,800,000-character cap.
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            // Always null in this method, because the SELECT projects NULL AS encryptedPayload.
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            // Read as Int? first and then mapped, so NULL stays null and 0 or 1 become false or
            // true.
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            // getDouble restores the REAL ttl; a message with no pending ttl keeps null.
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            // The arguments follow the constructor's parameter order, which has to match the order
            // in which the columns are read above.
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        // Closing inside the lambda means the statement never outlives the connection handed to
        // this call.
        _stmt.close()
      }
    }
  }

  /**
   * The only instance method here that is not suspend. It returns a Flow built by a_2.j from __db,
   * the table list arrayOf("messages") and a lambda holding the same query and mapping as
   * getMessagesForContact.
   */
  public override fun getMessagesForContactFlow(contactId: Long): Flow<List<Message>> {
    // Same SQL text as getMessagesForContact, so an emitted list matches a one-shot read: oldest
    // first, excluded types dropped, and large attachments and all payloads read as NULL.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT') ORDER BY timestamp ASC"
    // Re-queried whenever the messages table changes.
    return a_2.j(__db, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Each run of the lambda prepares and closes its own statement, so no statement is kept
      // between runs.
      try {
        var _argIndex: Int = 1
        // contactId is captured when the Flow is built, so a different contact needs a new call.
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            // Subject to the same 1,800,000-character cap as the one-shot read.
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            // null for every row, as in getMessagesForContact.
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            // Built exactly as in getMessagesForContact, so both paths yield equal Message values
            // for the same row.
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one contact's own messages that already have a pingId and sit in status 7 or 4.
   */
  public override suspend fun getMessagesPendingBlobSend(contactId: Long): List<Message> {
    // Filters on isSentByMe = 1, status IN (7, 4) and a non-null pingId, oldest first, with no
    // messageType filter. As in the other full-row reads, encryptedPayload and oversized
    // attachmentData come back NULL.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND isSentByMe = 1 AND status IN (7, 4) AND pingId IS NOT NULL ORDER BY timestamp ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // contactId is the only placeholder; the status codes are literals in the SQL text, not
        // parameters.
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            // Declared nullable like everywhere else, but the WHERE clause guarantees a non-null
            // pingId for rows from this query.
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            // Same positional construction as in every full-row read.
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one message's attachmentData in full, without the 1,800,000-character cap of the
   * full-row queries.
   */
  public override suspend fun getAttachmentData(messageId: Long): String? {
    // LIMIT 1 on an id lookup; the code steps once, so at most one row is read either way.
    val _sql: String = "SELECT attachmentData FROM messages WHERE id = ? LIMIT 1"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        // _result is null both when no row has this id and when the row's attachmentData is NULL;
        // the return value cannot tell these cases apart.
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // getText is only reached after isNull has returned false.
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the stored encryptedPayload of one message. The full-row queries project NULL for this
   * column, so this method and getBlobLookupRows are the only readers of its real value.
   */
  public override suspend fun getEncryptedPayload(messageId: Long): String? {
    val _sql: String = "SELECT encryptedPayload FROM messages WHERE id = ? LIMIT 1"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        // null both when the id is unknown and when the stored payload is NULL.
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the voice messages of one contact, newest first.
   */
  public override suspend fun getVoiceMessagesForContact(contactId: Long): List<Message> {
    // Selects only messageType 'VOICE', in either direction, newest first, with no status filter.
    // As elsewhere, large attachmentData and every encryptedPayload are read as NULL.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND messageType = 'VOICE' ORDER BY timestamp DESC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            // voiceDuration is Int?, so a NULL column stays null instead of becoming 0.
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            // voiceFilePath is read as stored; nothing here checks that the path still names a
            // file.
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the image messages of one contact, newest first.
   */
  public override suspend fun getImageMessagesForContact(contactId: Long): List<Message> {
    // Selects only messageType 'IMAGE', newest first. The 1,800,000-character cap applies here
    // too, so an image stored above it comes back with attachmentData null, and
    // getAttachmentData(id) returns its full text.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND messageType = 'IMAGE' ORDER BY timestamp DESC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one message by its correlationId text.
   */
  public override suspend fun getMessageByCorrelationId(correlationId: String): Message? {
    // LIMIT 1 with no ORDER BY, so when several rows share a correlationId any one of them may be
    // returned.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE correlationId = ? LIMIT 1"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bound as text; rows whose correlationId is NULL never equal it.
        _stmt.bindText(_argIndex, correlationId)
        val _result: Message?
        if (_stmt.step()) {
          val _tmpId: Long = _stmt.getLong(0)
          val _tmpContactId: Long = _stmt.getLong(1)
          val _tmpMessageId: String = _stmt.getText(2)
          val _tmpEncryptedContent: String = _stmt.getText(3)
          val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
          val _tmpTimestamp: Long = _stmt.getLong(5)
          val _tmpStatus: Int = _stmt.getLong(6).toInt()
          val _tmpSignatureBase64: String = _stmt.getText(7)
          val _tmpNonceBase64: String = _stmt.getText(8)
          val _tmpMessageNonce: Long = _stmt.getLong(9)
          val _tmpMessageType: String = _stmt.getText(10)
          val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
          val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
          val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
          val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
          val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
          val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
          val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
          val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
          val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
          val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
          val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
          val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
          val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
          val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
          val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
          val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
          val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
          val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
          val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
          val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
          val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
          val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
          val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
          val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
          val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
          val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
          val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
          val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
          val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
          val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
          _result = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
        } else {
          // No matching row gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a message by its numeric row id.
   */
  public override suspend fun getMessageById(messageId: Long): Message? {
    // There is no LIMIT clause, but only the first step is read, so at most one Message is built.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE id = ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The parameter named messageId is bound to the numeric id column here, not to the text
        // messageId column that getMessageByMessageId uses.
        _stmt.bindLong(_argIndex, messageId)
        val _result: Message?
        if (_stmt.step()) {
          val _tmpId: Long = _stmt.getLong(0)
          val _tmpContactId: Long = _stmt.getLong(1)
          val _tmpMessageId: String = _stmt.getText(2)
          val _tmpEncryptedContent: String = _stmt.getText(3)
          val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
          val _tmpTimestamp: Long = _stmt.getLong(5)
          val _tmpStatus: Int = _stmt.getLong(6).toInt()
          val _tmpSignatureBase64: String = _stmt.getText(7)
          val _tmpNonceBase64: String = _stmt.getText(8)
          val _tmpMessageNonce: Long = _stmt.getLong(9)
          val _tmpMessageType: String = _stmt.getText(10)
          val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
          val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
          val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
          val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
          val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
          val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
          val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
          val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
          val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
          val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
          val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
          val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
          val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
          val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
          val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
          val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
          val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
          val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
          val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
          val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
          val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
          val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
          val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
          val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
          val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
          val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
          val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
          val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
          val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
          val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
          _result = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest visible message of one contact, or null if the contact has none.
   */
  public override suspend fun getLastMessage(contactId: Long): Message? {
    // Uses the conversation list's filter, ordered newest first with LIMIT 1. Rows that share the
    // top timestamp are not ordered further, so which of them is returned is not fixed.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT') ORDER BY timestamp DESC LIMIT 1"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        val _result: Message?
        if (_stmt.step()) {
          val _tmpId: Long = _stmt.getLong(0)
          val _tmpContactId: Long = _stmt.getLong(1)
          val _tmpMessageId: String = _stmt.getText(2)
          val _tmpEncryptedContent: String = _stmt.getText(3)
          val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
          val _tmpTimestamp: Long = _stmt.getLong(5)
          val _tmpStatus: Int = _stmt.getLong(6).toInt()
          val _tmpSignatureBase64: String = _stmt.getText(7)
          val _tmpNonceBase64: String = _stmt.getText(8)
          val _tmpMessageNonce: Long = _stmt.getLong(9)
          val _tmpMessageType: String = _stmt.getText(10)
          val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
          val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
          val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
          val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
          val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
          val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
          val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
          val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
          val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
          val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
          val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
          val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
          val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
          val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
          val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
          val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
          val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
          val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
          val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
          val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
          val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
          val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
          val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
          val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
          val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
          val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
          val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
          val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
          val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
          val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
          _result = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the latest message of each contact in a single query.
   */
  public override suspend fun getLastMessagePerContact(): List<Message> {
    // The inner GROUP BY finds each contact's largest timestamp among rows that are not
    // PROFILE_UPDATE, REACTION or EDIT. The join then takes every row of that contact at that
    // timestamp, with no type filter, and the outer SELECT returns them in no set order. Example:
    // contact 5 with a VOICE row and a REACTION row both at its latest timestamp, 100, yields two
    // rows. A contact whose rows are all of excluded types is absent.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE id IN (SELECT m2.id FROM messages m2 INNER JOIN (SELECT contactId, MAX(timestamp) as maxTs FROM messages WHERE messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT') GROUP BY contactId) latest ON m2.contactId = latest.contactId AND m2.timestamp = latest.maxTs)"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The query has no placeholders, so nothing is bound before stepping.
      try {
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the unread count for one contact.
   */
  public override suspend fun getUnreadCount(contactId: Long): Int {
    // Counts received rows (isSentByMe = 0) with isRead = 0, leaving out PROFILE_UPDATE, REACTION
    // and EDIT. Example: four unread received rows, one of them a REACTION, give 3.
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE contactId = ? AND isSentByMe = 0 AND isRead = 0 AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT')"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        val _result: Int
        // COUNT(*) always returns exactly one row, so the else branch that returns 0 is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The Long count is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the unread count over all contacts.
   */
  public override suspend fun getTotalUnreadCount(): Int {
    // Same conditions as getUnreadCount without the contact filter, so at any one state of the
    // table it equals the sum of the counts returned by getUnreadCountsGrouped.
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE isSentByMe = 0 AND isRead = 0 AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT')"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isRead = 1 on the row with this id, whichever side sent it. An unknown id changes
   * nothing, and a second call has no further effect.
   */
  public override suspend fun markAsRead(messageId: Long): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET isRead = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The id is the only parameter; the value 1 is a literal in the SQL.
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks every received row of the contact as read, excluded types included, so getUnreadCount
   * for that contact returns 0 until new unread rows arrive. Own messages keep their isRead value.
   */
  public override suspend fun markAllAsRead(contactId: Long): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET isRead = 1 WHERE contactId = ? AND isSentByMe = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, contactId)
      // A single step runs the UPDATE over all matching rows at once.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the status code as given, without checking the current status; markPingDelivered, by
   * contrast, keeps some codes.
   */
  public override suspend fun updateMessageStatus(messageId: Long, status: Int): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // status goes to placeholder 1 and the id to placeholder 2, the order in which they appear
      // in the SQL.
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same as updateMessageStatus but matched on the text messageId, so every row carrying that
   * messageId is changed.
   */
  public override suspend fun updateMessageStatusByMessageId(messageId: String, status: Int): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET status = ? WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      // The text messageId is bound with bindText, not bound as the numeric row id.
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces encryptedContent and sets isEdited = 1 on rows with this messageId; signatureBase64,
   * nonceBase64 and messageNonce are left unchanged. An unknown messageId changes nothing.
   */
  public override suspend fun applyEdit(messageId: String, newEncryptedContent: String): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET encryptedContent = ?, isEdited = 1 WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The new content goes to placeholder 1 and messageId to placeholder 2, matching the
      // placeholder order.
      _stmt.bindText(_argIndex, newEncryptedContent)
      _argIndex = 2
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores a ttl only while selfDestructAt is NULL, so once activatePendingTtls has turned a ttl
   * into a deadline, later calls change nothing. Two calls made before activation leave the later
   * ttl.
   */
  public override suspend fun setSelfDestructTtl(messageId: String, ttl: Double): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET selfDestructTtl = ? WHERE messageId = ? AND selfDestructAt IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // bindDouble keeps fractional values such as 2.5.
      _stmt.bindDouble(_argIndex, ttl)
      _argIndex = 2
      // Rows are matched by the text messageId, so every row sharing it receives the ttl.
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Turns every pending ttl of one contact into a deadline in a single UPDATE and clears the ttl,
   * so a second call finds nothing to do. The Int returned is the value of g_2.q(_connection),
   * which is called after the statement is stepped and closed.
   */
  public override suspend fun activatePendingTtls(contactId: Long, now: Long): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = """
        UPDATE messages
        SET selfDestructAt = ? + CAST(selfDestructTtl * 1000 AS INTEGER),
            selfDestructTtl = NULL
        WHERE contactId = ?
          AND selfDestructTtl IS NOT NULL
          AND selfDestructAt IS NULL
    """.trimIndent()
    // SQLite evaluates every SET expression against the row's old values, so selfDestructTtl in
    // the first expression is read before the second sets it to NULL. CAST to INTEGER truncates
    // toward zero. Example: now 1,000,000 and ttl 30.5 give 30,500 and a selfDestructAt of
    // 1,030,500, while ttl 0.0004 gives 0 and a deadline equal to now.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // now is placeholder 1 and contactId is placeholder 2.
      _stmt.bindLong(_argIndex, now)
      _argIndex = 2
      _stmt.bindLong(_argIndex, contactId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // Called only after the statement is closed; its value becomes the method's result.
    g_2.q(_connection)
  }

  /**
   * Sets or clears the pin on the row with this numeric id; true binds 1 and false binds 0.
   */
  public override suspend fun setPinned(messageId: Long, pinned: Boolean): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET isPinned = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (pinned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      // The id is placeholder 2, after the flag.
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same as setPinned but matched on the text messageId, so every row with that messageId is
   * changed.
   */
  public override suspend fun setPinnedByMessageId(messageId: String, pinned: Boolean): Unit =
      d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET isPinned = ? WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (pinned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      // The text messageId is bound at placeholder 2.
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the pinned messages of one contact, newest first.
   */
  public override suspend fun getPinnedMessages(contactId: Long): List<Message> {
    // Filters only on contactId and isPinned = 1, so pinned PROFILE_UPDATE, REACTION or EDIT rows
    // are returned too, unlike in the conversation queries.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND isPinned = 1 ORDER BY timestamp DESC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns unread counts for all contacts in one query.
   */
  public override suspend fun getUnreadCountsGrouped(): List<UnreadCountResult> {
    // Produces one row per contact that has at least one unread received message of a counted
    // type; a contact absent from the result has a count of 0. Example: contacts 1 and 2 with 3
    // and 0 unread give the single result (1, 3).
    val _sql: String = "SELECT contactId, COUNT(*) as cnt FROM messages WHERE isSentByMe = 0 AND isRead = 0 AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT') GROUP BY contactId"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        buildList {
          while (_stmt.step()) {
            val _item: UnreadCountResult
            val _tmpContactId: Long
            // contactId is read from column 0 and the count, aliased cnt, from column 1, as listed
            // in the SELECT.
            _tmpContactId = _stmt.getLong(0)
            val _tmpCnt: Int
            _tmpCnt = _stmt.getLong(1).toInt()
            _item = UnreadCountResult(_tmpContactId,_tmpCnt)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of every contact whose deadline is at or before currentTime. The bound is
   * inclusive, so a deadline equal to currentTime is removed, and rows with no deadline are kept.
   * The Int returned is the value of g_2.q(_connection), taken after the delete.
   */
  public override suspend fun deleteExpiredMessages(currentTime: Long): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE selfDestructAt IS NOT NULL AND selfDestructAt <= ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The comparison is a plain integer one, so currentTime has to use the same unit and clock
      // as the values activatePendingTtls stored.
      _stmt.bindLong(_argIndex, currentTime)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    g_2.q(_connection)
  }

  /**
   * Reads the rows that deleteExpiredMessages would remove.
   */
  public override suspend fun getExpiredMessages(currentTime: Long): List<Message> {
    // Same WHERE clause as deleteExpiredMessages. Reading with a given currentTime before deleting
    // with it yields exactly the rows the delete will remove, provided nothing writes in between;
    // once deleted, those rows can no longer be read. Example: deadlines 90, 100 and 110 with
    // currentTime 100 return the first two.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE selfDestructAt IS NOT NULL AND selfDestructAt <= ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, currentTime)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the text in pingWireBytes for the row with this id; other columns are untouched.
   */
  public override suspend fun updatePingWireBytes(messageId: Long, pingWireBytes: String): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET pingWireBytes = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The text goes to placeholder 1 and the id to placeholder 2.
      _stmt.bindText(_argIndex, pingWireBytes)
      _argIndex = 2
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets pingDelivered and status in one statement, so both change together or neither does.
   */
  public override suspend fun updatePingDeliveredStatus(
    messageId: Long,
    pingDelivered: Boolean,
    status: Int,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET pingDelivered = ?, status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The boolean is stored as 1 or 0, like every flag in this class.
      val _tmp: Int = if (pingDelivered) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks every row carrying this pingId as ping-delivered.
   */
  public override suspend fun markPingDelivered(pingId: String): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = """
        UPDATE messages
        SET pingDelivered = 1,
            status = CASE
                WHEN status IN (2, 3, 7, 1)
                    THEN status
                ELSE 5
            END
        WHERE pingId = ?
    """.trimIndent()
    // Every row with the pingId gets pingDelivered = 1, and its status becomes 5 unless it is
    // already 2, 3, 7 or 1, which the CASE keeps. Example: status 0 or 4 becomes 5, while status 7
    // stays 7. Calling it again leaves the rows as the first call left them.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // An unknown pingId matches no row, and nothing changes.
      _stmt.bindText(_argIndex, pingId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets messageDelivered and status together for one row, with no condition on the current
   * status.
   */
  public override suspend fun updateMessageDeliveredStatus(
    messageId: Long,
    messageDelivered: Boolean,
    status: Int,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET messageDelivered = ?, status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The flag is placeholder 1, status 2 and id 3, in the order the SQL lists them.
      val _tmp: Int = if (messageDelivered) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets only tapDelivered; status is left as it is.
   */
  public override suspend fun updateTapDelivered(messageId: Long, tapDelivered: Boolean): Unit =
      d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET tapDelivered = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // true binds 1 and false binds 0.
      val _tmp: Int = if (tapDelivered) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes retryCount and lastRetryTimestamp only. nextRetryAtMs and lastError keep their values,
   * unlike in updateRetrySchedule and updateRetryStateWithError.
   */
  public override suspend fun updateRetryState(
    messageId: Long,
    retryCount: Int,
    lastRetryTimestamp: Long,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET retryCount = ?, lastRetryTimestamp = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // retryCount is widened from Int to Long for bindLong.
      _stmt.bindLong(_argIndex, retryCount.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, lastRetryTimestamp)
      _argIndex = 3
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns own messages waiting at status 5, across all contacts.
   */
  public override suspend fun getMessagesAwaitingPong(): List<Message> {
    // Selects isSentByMe = 1, status = 5 and a non-null pingId, oldest first, with no contact or
    // age filter. In this class, markPingDelivered and unstickFalseDeliveredMessages write status
    // 5, and so can callers of the methods that take a status argument.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE isSentByMe = 1 AND status = 5 AND pingId IS NOT NULL ORDER BY timestamp ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the oldest own messages eligible for a retry from the stored payload, capped at limit.
   */
  public override suspend fun getStoredPayloadFastRetryCandidates(cutoffMs: Long, limit: Int):
      List<Message> {
    // Selects own, undelivered rows that have a pingId and a stored encryptedPayload, in status 0,
    // 1, 4, 5 or 7, with a timestamp at or before cutoffMs, oldest first. The filter tests the
    // stored payload, yet the projection returns NULL for it, so each candidate's payload is read
    // with getEncryptedPayload(id). In SQLite a negative LIMIT sets no bound, and LIMIT 0 returns
    // no rows.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE isSentByMe = 1 AND messageDelivered = 0 AND pingId IS NOT NULL AND encryptedPayload IS NOT NULL AND status IN (0, 1, 4, 5, 7) AND timestamp <= ? ORDER BY timestamp ASC LIMIT ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // cutoffMs is placeholder 1 and limit is placeholder 2; limit is widened to Long.
        _stmt.bindLong(_argIndex, cutoffMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The per-contact variant of getStoredPayloadFastRetryCandidates.
   */
  public override suspend fun getStoredPayloadFastRetryCandidatesForContact(
    contactId: Long,
    cutoffMs: Long,
    limit: Int,
  ): List<Message> {
    // Uses the same conditions plus contactId = ?, which comes first in the WHERE clause and
    // shifts the binds: contactId is 1, cutoffMs 2 and limit 3. Example: limit 5 with eight
    // eligible rows returns the five oldest.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND isSentByMe = 1 AND messageDelivered = 0 AND pingId IS NOT NULL AND encryptedPayload IS NOT NULL AND status IN (0, 1, 4, 5, 7) AND timestamp <= ? ORDER BY timestamp ASC LIMIT ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, cutoffMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the contacts that have at least one own message at status 7.
   */
  public override suspend fun getContactsWithPongReceived(): List<Long> {
    // DISTINCT gives each contactId once; without ORDER BY the order of the list is not fixed.
    val _sql: String = "SELECT DISTINCT contactId FROM messages WHERE isSentByMe = 1 AND status = 7"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        buildList {
          while (_stmt.step()) {
            val _item: Long
            // Only column 0 is selected, and it is read as a Long.
            _item = _stmt.getLong(0)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns own messages outside status 2 and 3 that fall inside the give-up window.
   */
  public override suspend fun getMessagesNeedingRetry(currentTimeMs: Long, giveupAfterDays: Long):
      List<Message> {
    // Keeps rows whose timestamp is strictly after currentTimeMs minus giveupAfterDays multiplied
    // by 24 × 60 × 60 × 1000. Example: currentTimeMs 1,000,000,000,000 and 7 days give 604,800,000
    // and a lower bound of 999,395,200,000; a row exactly at that bound is left out. The SQL makes
    // no messageDelivered or nextRetryAtMs test.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE isSentByMe = 1 AND status NOT IN (2, 3) AND timestamp > ? - (? * 24 * 60 * 60 * 1000) ORDER BY timestamp ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The two placeholders appear in the order current time, then day count.
        _stmt.bindLong(_argIndex, currentTimeMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, giveupAfterDays)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves stale own messages from status 1 to status 7.
   */
  public override suspend fun revertStaleSentMessages(cutoffMs: Long): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET status = 7 WHERE isSentByMe = 1 AND status = 1 AND messageDelivered = 0 AND (lastRetryTimestamp IS NULL OR lastRetryTimestamp < ?)"
    // Only rows with isSentByMe = 1, status 1 and messageDelivered = 0 qualify, and only if
    // lastRetryTimestamp is NULL or below cutoffMs. The explicit IS NULL is needed because NULL <
    // cutoff is never true, so rows that were never retried would otherwise be skipped. Example:
    // cutoff 5,000 moves rows with NULL or 4,999, but not 5,000.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The strict comparison makes cutoffMs itself count as fresh.
      _stmt.bindLong(_argIndex, cutoffMs)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // The method's Int is whatever g_2.q(_connection) yields once the UPDATE has been closed.
    g_2.q(_connection)
  }

  /**
   * Clears the delivered flag on old own messages still at status 1.
   */
  public override suspend fun unstickStaleSentMessages(staleCutoffMs: Long): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET messageDelivered = 0, nextRetryAtMs = NULL WHERE isSentByMe = 1 AND status = 1 AND messageDelivered = 1 AND timestamp < ?"
    // Selects own rows at status 1 with messageDelivered = 1 and a timestamp below staleCutoffMs,
    // sets messageDelivered to 0 and clears nextRetryAtMs, leaving status at 1. The rows then meet
    // the messageDelivered = 0 condition of revertStaleSentMessages and getFastModePendingAck.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The cutoff is compared with the send timestamp, not with lastRetryTimestamp.
      _stmt.bindLong(_argIndex, staleCutoffMs)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    g_2.q(_connection)
  }

  /**
   * Resets own messages at status 2 or 3 that never had messageDelivered set.
   */
  public override suspend fun unstickFalseDeliveredMessages(staleCutoffMs: Long): Int =
      d1_2.U(__db, false, true) { _connection ->
    val _sql: String = """
        UPDATE messages
        SET status = CASE
                WHEN pingId IS NOT NULL THEN 5
                ELSE 0
            END,
            nextRetryAtMs = NULL,
            lastError = 'Recovered false delivered state without MESSAGE_ACK'
        WHERE isSentByMe = 1
          AND status IN (2, 3)
          AND messageDelivered = 0
          AND timestamp < ?
    """.trimIndent()
    // Rows sent before staleCutoffMs, at status 2 or 3, with messageDelivered still 0, move to
    // status 5 if they have a pingId and to 0 if not. nextRetryAtMs is cleared, and lastError gets
    // a fixed text that overwrites any earlier error. Example: status 3 with a pingId becomes 5;
    // without one it becomes 0.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // staleCutoffMs is the only parameter; the status codes and the error text are literals.
      _stmt.bindLong(_argIndex, staleCutoffMs)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // Evaluated after the UPDATE is closed and returned as the method's Int.
    g_2.q(_connection)
  }

  /**
   * Sets lastRetryTimestamp and nextRetryAtMs for one row and leaves retryCount alone, unlike
   * updateRetrySchedule.
   */
  public override suspend fun stampRetryCooldown(
    messageId: Long,
    lastRetryTimestamp: Long,
    nextRetryAtMs: Long,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET lastRetryTimestamp = ?, nextRetryAtMs = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The two times are bound in the order the SET clause lists them, then the id.
      _stmt.bindLong(_argIndex, lastRetryTimestamp)
      _argIndex = 2
      _stmt.bindLong(_argIndex, nextRetryAtMs)
      _argIndex = 3
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Clears nextRetryAtMs on all own, undelivered messages outside status 2 and 3.
   */
  public override suspend fun resetAllRetryBackoffs(): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET nextRetryAtMs = NULL WHERE isSentByMe = 1 AND status NOT IN (2, 3) AND messageDelivered = 0"
    // Compared with clearAllRetryBackoff, this also requires messageDelivered = 0 but does not
    // exclude status 8. Example: an undelivered own row at status 8 is cleared here and kept by
    // clearAllRetryBackoff, while a delivered row at status 1 is kept here and cleared there.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // As in the other bulk updates, the Int comes from g_2.q(_connection) after the statement
    // closes.
    g_2.q(_connection)
  }

  /**
   * Clears nextRetryAtMs on own messages whatever their delivery flag, skipping status 2, 3 and 8.
   */
  public override suspend fun clearAllRetryBackoff(): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = """
        UPDATE messages
        SET nextRetryAtMs = NULL
        WHERE isSentByMe = 1
          AND status NOT IN (2, 3, 8)
    """.trimIndent()
    // No parameters are bound; the whole filter is written into the SQL text.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
    g_2.q(_connection)
  }

  /**
   * Works on one contact only, clearing own messages outside status 2, 3 and 8 that have
   * messageDelivered = 0. It combines the status filter of clearAllRetryBackoff with the delivery
   * filter of resetAllRetryBackoffs.
   */
  public override suspend fun resetRetryBackoffsForContact(contactId: Long): Int =
      d1_2.U(__db, false, true) { _connection ->
    val _sql: String = """
        UPDATE messages
        SET nextRetryAtMs = NULL
        WHERE contactId = ?
          AND isSentByMe = 1
          AND status NOT IN (2, 3, 8)
          AND messageDelivered = 0
    """.trimIndent()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // contactId is the single placeholder.
      _stmt.bindLong(_argIndex, contactId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // The returned Int is the value of g_2.q(_connection) taken after the UPDATE is closed.
    g_2.q(_connection)
  }

  /**
   * Writes retryCount, lastRetryTimestamp and nextRetryAtMs together in one statement; lastError
   * keeps its value.
   */
  public override suspend fun updateRetrySchedule(
    messageId: Long,
    retryCount: Int,
    lastRetryTimestamp: Long,
    nextRetryAtMs: Long,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET retryCount = ?, lastRetryTimestamp = ?, nextRetryAtMs = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The four binds follow the SET order, with the id last for the WHERE clause.
      _stmt.bindLong(_argIndex, retryCount.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, lastRetryTimestamp)
      _argIndex = 3
      _stmt.bindLong(_argIndex, nextRetryAtMs)
      _argIndex = 4
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Works like updateRetrySchedule but also writes lastError. A null lastError binds NULL and so
   * erases the previous error.
   */
  public override suspend fun updateRetryStateWithError(
    messageId: Long,
    retryCount: Int,
    lastRetryTimestamp: Long,
    nextRetryAtMs: Long,
    lastError: String?,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET retryCount = ?, lastRetryTimestamp = ?, nextRetryAtMs = ?, lastError = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Placeholders 1 to 3 repeat updateRetrySchedule; lastError is 4 and the id is 5.
      _stmt.bindLong(_argIndex, retryCount.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, lastRetryTimestamp)
      _argIndex = 3
      _stmt.bindLong(_argIndex, nextRetryAtMs)
      _argIndex = 4
      // A null error is bound explicitly as NULL.
      if (lastError == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastError)
      }
      _argIndex = 5
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Matches on the text messageId, so every row with that messageId gets the new paymentStatus and
   * txSignature; both values are non-null strings.
   */
  public override suspend fun updatePaymentStatus(
    messageId: String,
    status: String,
    txSignature: String,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET paymentStatus = ?, txSignature = ? WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // status is bound as text into paymentStatus, not into the integer status column.
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, txSignature)
      _argIndex = 3
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the same two columns as updatePaymentStatus but matches on the numeric id instead.
   */
  public override suspend fun updatePaymentFields(
    messageId: Long,
    paymentStatus: String,
    txSignature: String,
  ): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET paymentStatus = ?, txSignature = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // paymentStatus is placeholder 1, txSignature 2 and id 3.
      _stmt.bindText(_argIndex, paymentStatus)
      _argIndex = 2
      _stmt.bindText(_argIndex, txSignature)
      _argIndex = 3
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets or clears lastError for one row; null binds NULL.
   */
  public override suspend fun updateLastError(messageId: Long, error: String?): Unit =
      d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET lastError = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The null branch lets callers erase a stored error with the same method.
      if (error == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, error)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads four columns for every row of the contact, of every type, so the list covers all rows
   * that deleteMessagesForContact would remove. Once those rows are deleted, this information is
   * gone.
   */
  public override suspend fun getDeleteInfoForContact(contactId: Long): List<DeleteInfo> {
    val _sql: String = "SELECT messageId, messageType, voiceFilePath, pingId FROM messages WHERE contactId = ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // contactId is the single placeholder.
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _item: DeleteInfo
            val _tmpMessageId: String
            // messageId and messageType are read without a null check, relying on their non-null
            // entity fields.
            _tmpMessageId = _stmt.getText(0)
            val _tmpMessageType: String
            _tmpMessageType = _stmt.getText(1)
            val _tmpVoiceFilePath: String?
            if (_stmt.isNull(2)) {
              _tmpVoiceFilePath = null
            } else {
              _tmpVoiceFilePath = _stmt.getText(2)
            }
            val _tmpPingId: String?
            if (_stmt.isNull(3)) {
              _tmpPingId = null
            } else {
              _tmpPingId = _stmt.getText(3)
            }
            _item =
                DeleteInfo(_tmpMessageId,_tmpMessageType,_tmpVoiceFilePath,_tmpPingId)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of the contact, of any type and either direction; an unknown contactId
   * deletes nothing.
   */
  public override suspend fun deleteMessagesForContact(contactId: Long): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE contactId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // contactId is bound as the only parameter.
      _stmt.bindLong(_argIndex, contactId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the messages table; no parameters are bound.
   */
  public override suspend fun deleteAllMessages(): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the same statement as the delete adapter but takes only the id.
   */
  public override suspend fun deleteMessageById(messageId: Long): Unit = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The numeric id is the only parameter.
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts all rows of the contact, excluded types included.
   */
  public override suspend fun getMessageCount(contactId: Long): Int {
    // Example: ten rows, three of them REACTION, give 10 here and 7 from
    // getMessageCountForContact.
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE contactId = ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // contactId is the single placeholder; COUNT(*) always yields one row.
        _stmt.bindLong(_argIndex, contactId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows at status 0 or 4 across all contacts and both directions.
   */
  public override suspend fun getPendingMessages(): List<Message> {
    // There is no isSentByMe or contact filter, so received rows at these codes are included; rows
    // come oldest first.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE status = 0 OR status = 4 ORDER BY timestamp ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one message by pingId.
   */
  public override suspend fun getMessageByPingId(pingId: String): Message? {
    // LIMIT 1 without ORDER BY, so if several rows share a pingId, which one is returned is not
    // fixed.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE pingId = ? LIMIT 1"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The pingId is bound as text; rows with a NULL pingId never match.
        _stmt.bindText(_argIndex, pingId)
        val _result: Message?
        if (_stmt.step()) {
          val _tmpId: Long = _stmt.getLong(0)
          val _tmpContactId: Long = _stmt.getLong(1)
          val _tmpMessageId: String = _stmt.getText(2)
          val _tmpEncryptedContent: String = _stmt.getText(3)
          val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
          val _tmpTimestamp: Long = _stmt.getLong(5)
          val _tmpStatus: Int = _stmt.getLong(6).toInt()
          val _tmpSignatureBase64: String = _stmt.getText(7)
          val _tmpNonceBase64: String = _stmt.getText(8)
          val _tmpMessageNonce: Long = _stmt.getLong(9)
          val _tmpMessageType: String = _stmt.getText(10)
          val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
          val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
          val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
          val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
          val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
          val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
          val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
          val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
          val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
          val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
          val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
          val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
          val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
          val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
          val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
          val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
          val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
          val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
          val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
          val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
          val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
          val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
          val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
          val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
          val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
          val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
          val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
          val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
          val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
          val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
          _result = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one message by the text messageId.
   */
  public override suspend fun getMessageByMessageId(messageId: String): Message? {
    // LIMIT 1 and no ORDER BY, as in getMessageByPingId.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE messageId = ? LIMIT 1"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bound as text, so this searches the messageId column, not the numeric id.
        _stmt.bindText(_argIndex, messageId)
        val _result: Message?
        if (_stmt.step()) {
          val _tmpId: Long = _stmt.getLong(0)
          val _tmpContactId: Long = _stmt.getLong(1)
          val _tmpMessageId: String = _stmt.getText(2)
          val _tmpEncryptedContent: String = _stmt.getText(3)
          val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
          val _tmpTimestamp: Long = _stmt.getLong(5)
          val _tmpStatus: Int = _stmt.getLong(6).toInt()
          val _tmpSignatureBase64: String = _stmt.getText(7)
          val _tmpNonceBase64: String = _stmt.getText(8)
          val _tmpMessageNonce: Long = _stmt.getLong(9)
          val _tmpMessageType: String = _stmt.getText(10)
          val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
          val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
          val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
          val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
          val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
          val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
          val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
          val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
          val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
          val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
          val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
          val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
          val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
          val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
          val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
          val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
          val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
          val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
          val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
          val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
          val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
          val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
          val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
          val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
          val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
          val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
          val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
          val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
          val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
          val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
          _result = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row with this messageId and returns the value of g_2.q(_connection), taken after
   * the statement closes.
   */
  public override suspend fun deleteByMessageId(messageId: String): Int = d1_2.U(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The text messageId is the only parameter.
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    g_2.q(_connection)
  }

  /**
   * Tests whether any row has this messageId, without loading it.
   */
  public override suspend fun messageExists(messageId: String): Boolean = d1_2.U(__db, true, false) { _connection ->
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM messages WHERE messageId = ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The messageId is bound to the subquery's single placeholder.
      _stmt.bindText(_argIndex, messageId)
      val _result: Boolean
      // EXISTS always yields one row holding 0 or 1, so the else branch is a fallback.
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp != 0
      } else {
        _result = false
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the newest limit visible messages of one contact.
   */
  public override suspend fun getRecentMessages(contactId: Long, limit: Int): List<Message> {
    // Returns rows newest first, leaves out excluded types and stops at limit rows; this order is
    // the reverse of getMessagesForContact. A negative limit sets no bound in SQLite.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT') ORDER BY timestamp DESC LIMIT ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        _argIndex = 2
        // limit is placeholder 2, after contactId.
        _stmt.bindLong(_argIndex, limit.toLong())
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts one contact's rows other than PROFILE_UPDATE, REACTION and EDIT, which is the same set
   * getMessagesForContact returns.
   */
  public override suspend fun getMessageCountForContact(contactId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE contactId = ? AND messageType NOT IN ('PROFILE_UPDATE', 'REACTION', 'EDIT')"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, contactId)
      val _result: Int
      // COUNT(*) always gives one row, so 0 is only a fallback.
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
    }
  }

  /**
   * Returns pairs of messageId and stored encryptedPayload for one contact.
   */
  public override suspend fun getBlobLookupRows(contactId: Long): List<BlobLookupRow> {
    // The only list query in this class that returns encryptedPayload as stored; the WHERE clause
    // already drops NULL payloads.
    val _sql: String = "SELECT messageId, encryptedPayload FROM messages WHERE contactId = ? AND encryptedPayload IS NOT NULL"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // contactId is the single placeholder.
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _item: BlobLookupRow
            val _tmpMessageId: String
            _tmpMessageId = _stmt.getText(0)
            // Nullable to match BlobLookupRow's second parameter; under this WHERE clause, rows
            // from this query never reach the null branch.
            val _tmpEncryptedPayload: String?
            if (_stmt.isNull(1)) {
              _tmpEncryptedPayload = null
            } else {
              _tmpEncryptedPayload = _stmt.getText(1)
            }
            _item = BlobLookupRow(_tmpMessageId,_tmpEncryptedPayload)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every own message of the contact that has a pingId.
   */
  public override suspend fun getPendingPingsForContact(contactId: Long): List<Message> {
    // There is no status or delivery filter, so already-delivered rows are included; rows come
    // oldest first.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE contactId = ? AND isSentByMe = 1 AND pingId IS NOT NULL ORDER BY timestamp ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // contactId is the single placeholder.
        _stmt.bindLong(_argIndex, contactId)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns own messages at status 1 still waiting for messageDelivered, matched by a
   * correlationId pattern.
   */
  public override suspend fun getFastModePendingAck(cutoffMs: Long): List<Message> {
    // Selects isSentByMe = 1, status 1, messageDelivered 0, correlationId LIKE 'blob_%' and a
    // timestamp strictly below cutoffMs, across contacts, oldest first. In LIKE the underscore
    // matches any single character, and SQLite compares ASCII letters without regard to case by
    // default, so 'blob1' and 'BLOB-x' both match. A NULL correlationId never matches.
    val _sql: String = "SELECT id, contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, voiceDuration, voiceFilePath, attachmentType, CASE WHEN attachmentData IS NOT NULL AND length(attachmentData) > 1800000 THEN NULL ELSE attachmentData END AS attachmentData, isRead, selfDestructAt, requiresReadReceipt, pingId, pingTimestamp, NULL AS encryptedPayload, retryCount, lastRetryTimestamp, nextRetryAtMs, lastError, pingDelivered, messageDelivered, tapDelivered, pongDelivered, pingWireBytes, paymentQuoteJson, paymentStatus, txSignature, paymentToken, paymentAmount, correlationId, replyToMessageId, isEdited, selfDestructTtl, isPinned FROM messages WHERE isSentByMe = 1 AND status = 1 AND messageDelivered = 0 AND correlationId LIKE 'blob_%' AND timestamp < ? ORDER BY timestamp ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // cutoffMs is the only parameter; every other condition is a literal.
        _stmt.bindLong(_argIndex, cutoffMs)
        buildList {
          while (_stmt.step()) {
            val _tmpId: Long = _stmt.getLong(0)
            val _tmpContactId: Long = _stmt.getLong(1)
            val _tmpMessageId: String = _stmt.getText(2)
            val _tmpEncryptedContent: String = _stmt.getText(3)
            val _tmpIsSentByMe: Boolean = _stmt.getLong(4).toInt() != 0
            val _tmpTimestamp: Long = _stmt.getLong(5)
            val _tmpStatus: Int = _stmt.getLong(6).toInt()
            val _tmpSignatureBase64: String = _stmt.getText(7)
            val _tmpNonceBase64: String = _stmt.getText(8)
            val _tmpMessageNonce: Long = _stmt.getLong(9)
            val _tmpMessageType: String = _stmt.getText(10)
            val _tmpVoiceDuration: Int? = if (_stmt.isNull(11)) null else _stmt.getLong(11).toInt()
            val _tmpVoiceFilePath: String? = if (_stmt.isNull(12)) null else _stmt.getText(12)
            val _tmpAttachmentType: String? = if (_stmt.isNull(13)) null else _stmt.getText(13)
            val _tmpAttachmentData: String? = if (_stmt.isNull(14)) null else _stmt.getText(14)
            val _tmpIsRead: Boolean = _stmt.getLong(15).toInt() != 0
            val _tmpSelfDestructAt: Long? = if (_stmt.isNull(16)) null else _stmt.getLong(16)
            val _tmpRequiresReadReceipt: Boolean = _stmt.getLong(17).toInt() != 0
            val _tmpPingId: String? = if (_stmt.isNull(18)) null else _stmt.getText(18)
            val _tmpPingTimestamp: Long? = if (_stmt.isNull(19)) null else _stmt.getLong(19)
            val _tmpEncryptedPayload: String? = if (_stmt.isNull(20)) null else _stmt.getText(20)
            val _tmpRetryCount: Int = _stmt.getLong(21).toInt()
            val _tmpLastRetryTimestamp: Long? = if (_stmt.isNull(22)) null else _stmt.getLong(22)
            val _tmpNextRetryAtMs: Long? = if (_stmt.isNull(23)) null else _stmt.getLong(23)
            val _tmpLastError: String? = if (_stmt.isNull(24)) null else _stmt.getText(24)
            val _tmpPingDelivered: Boolean = _stmt.getLong(25).toInt() != 0
            val _tmpMessageDelivered: Boolean = _stmt.getLong(26).toInt() != 0
            val _tmpTapDelivered: Boolean = _stmt.getLong(27).toInt() != 0
            val _tmp_6: Int? = if (_stmt.isNull(28)) null else _stmt.getLong(28).toInt()
            val _tmpPongDelivered: Boolean? = _tmp_6?.let { it != 0 }
            val _tmpPingWireBytes: String? = if (_stmt.isNull(29)) null else _stmt.getText(29)
            val _tmpPaymentQuoteJson: String? = if (_stmt.isNull(30)) null else _stmt.getText(30)
            val _tmpPaymentStatus: String? = if (_stmt.isNull(31)) null else _stmt.getText(31)
            val _tmpTxSignature: String? = if (_stmt.isNull(32)) null else _stmt.getText(32)
            val _tmpPaymentToken: String? = if (_stmt.isNull(33)) null else _stmt.getText(33)
            val _tmpPaymentAmount: Long? = if (_stmt.isNull(34)) null else _stmt.getLong(34)
            val _tmpCorrelationId: String? = if (_stmt.isNull(35)) null else _stmt.getText(35)
            val _tmpReplyToMessageId: String? = if (_stmt.isNull(36)) null else _stmt.getText(36)
            val _tmpIsEdited: Boolean = _stmt.getLong(37).toInt() != 0
            val _tmpSelfDestructTtl: Double? = if (_stmt.isNull(38)) null else _stmt.getDouble(38)
            val _tmpIsPinned: Boolean = _stmt.getLong(39).toInt() != 0
            val _item: Message = Message(_tmpId,_tmpContactId,_tmpMessageId,_tmpEncryptedContent,_tmpIsSentByMe,_tmpTimestamp,_tmpStatus,_tmpSignatureBase64,_tmpNonceBase64,_tmpMessageNonce,_tmpMessageType,_tmpVoiceDuration,_tmpVoiceFilePath,_tmpAttachmentType,_tmpAttachmentData,_tmpIsRead,_tmpSelfDestructAt,_tmpRequiresReadReceipt,_tmpPingId,_tmpPingTimestamp,_tmpEncryptedPayload,_tmpRetryCount,_tmpLastRetryTimestamp,_tmpNextRetryAtMs,_tmpLastError,_tmpPingDelivered,_tmpMessageDelivered,_tmpTapDelivered,_tmpPongDelivered,_tmpPingWireBytes,_tmpPaymentQuoteJson,_tmpPaymentStatus,_tmpTxSignature,_tmpPaymentToken,_tmpPaymentAmount,_tmpCorrelationId,_tmpReplyToMessageId,_tmpIsEdited,_tmpSelfDestructTtl,_tmpIsPinned)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The companion exposes one static entry point that reaches the private insert adapter.
   */
  public companion object {
    @JvmStatic
    fun writeMessageList(dao: MessageDao_Impl, entities: List<Message>, connection: h4.a_2): Any =
        dao.__insertAdapterOfMessage.insert(connection, entities)
  }
}
