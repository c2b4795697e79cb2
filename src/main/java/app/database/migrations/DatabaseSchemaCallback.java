/*
 * Holds one fixed SQLite schema of twenty application tables in three forms that have to stay in
 * step: DDL that creates the tables and their indexes, DROP statements for the same twenty tables,
 * and TableSchema descriptions that g compares against what SchemaReader reads back from a live
 * connection. Every method receives a ByteResult connection and runs its SQL through
 * SqlExecutor.execSql or hands the connection to a helper. The only state is the database
 * reference, which d uses after it enables foreign keys. Adding or changing a column, index or
 * foreign key means editing the CREATE statement in a, the expectation in g and, for a new table,
 * the DROP list in b.
 */
package app.database.migrations;

import com.veldato.database.VeldaToDatabase_Impl;

import androidx.room.o0_2;
import androidx.room.p0_2;
import collections.CollectionOverflowsKt;
import introspection.SchemaReader;
import sqlexec.SqlExecutor;
import sqlite.ByteResult;
import tableschema.ColumnSchema;
import tableschema.ForeignKeySchema;
import tableschema.IndexSchema;
import tableschema.TableSchema;
import text.StringFormatter;
import utils.ExceptionUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Groups the create, drop, connection-setup and verification steps for this schema. Apart from the
 * constructor, each method takes the same kind of ByteResult connection, and c and e leave it
 * unused. All SQL text is literal, so nothing here is built from caller input.
 */
final public class DatabaseSchemaCallback extends p0_2 {

    /**
     * Set once by the constructor and read only by d, which passes it the connection after
     * switching foreign keys on.
     */
    public final VeldaToDatabase_Impl database;

    /**
     * Hands the superclass the number 57 and two 32-character strings. The first string is the
     * same literal that a writes into room_master_table, so keep the two copies identical. The
     * second string appears nowhere else in this class.
     */
    public DatabaseSchemaCallback(VeldaToDatabase_Impl database) {
        super(57, "e162a21196275972fe29d738f072dd58", "6e2c941f450ff3987b7235fb251ecc29");
        this.database = database;
    }

    /**
     * Creates all twenty tables with their indexes, then records the identity string in
     * room_master_table. Every CREATE uses IF NOT EXISTS, so a table that already exists is left
     * exactly as it is, even if its columns differ from the DDL here. Such a difference only
     * surfaces later, when g compares the live table with its expected schema. The order matters
     * for the foreign keys only in the sense that contacts is created before the tables that
     * reference it.
     */
    @Override
    public final void a(ByteResult connection) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite makes it an alias of the rowid and
        // does not hand the id of a deleted contact to a new row. messages, message_reactions and
        // contact_key_chains refer to this id. Flags such as isBlocked and isPinned are INTEGER
        // NOT NULL, while columns like notes and nickname accept NULL, and g expects exactly this
        // nullability column by column.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT NOT NULL, `solanaAddress` TEXT NOT NULL, `publicKeyBase64` TEXT NOT NULL, `x25519PublicKeyBase64` TEXT NOT NULL, `kyberPublicKeyBase64` TEXT, `torOnionAddress` TEXT, `friendRequestOnion` TEXT NOT NULL, `messagingOnion` TEXT, `voiceOnion` TEXT, `ipfsCid` TEXT, `contactPin` TEXT, `profilePictureBase64` TEXT, `addedTimestamp` INTEGER NOT NULL, `lastContactTimestamp` INTEGER NOT NULL, `trustLevel` INTEGER NOT NULL, `isDistressContact` INTEGER NOT NULL, `notes` TEXT, `isBlocked` INTEGER NOT NULL, `friendshipStatus` TEXT NOT NULL, `needsTapSync` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `nickname` TEXT)", connection);
        // Unique over a NOT NULL column, so each address value can belong to only one contact row.
        // Inserting a second contact with an address already present fails with a constraint error
        // unless the insert carries a conflict clause.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_contacts_solanaAddress` ON `contacts` (`solanaAddress`)", connection);
        // Non-unique lookup indexes on key and onion columns. messagingOnion is nullable; rows
        // holding NULL there are still stored in the index but never match an equality lookup on
        // that column.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_contacts_publicKeyBase64` ON `contacts` (`publicKeyBase64`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_contacts_friendRequestOnion` ON `contacts` (`friendRequestOnion`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_contacts_messagingOnion` ON `contacts` (`messagingOnion`)", connection);
        // contactId references contacts.id with ON DELETE CASCADE, which SQLite enforces only on
        // connections where foreign keys are enabled, as d does. With that on, deleting the
        // contact whose id is 5 also deletes every message whose contactId is 5. The clause
        // follows the last column, isPinned, and g expects the same rule through a
        // ForeignKeySchema.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` INTEGER NOT NULL, `messageId` TEXT NOT NULL, `encryptedContent` TEXT NOT NULL, `isSentByMe` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `status` INTEGER NOT NULL, `signatureBase64` TEXT NOT NULL, `nonceBase64` TEXT NOT NULL, `messageNonce` INTEGER NOT NULL, `messageType` TEXT NOT NULL, `voiceDuration` INTEGER, `voiceFilePath` TEXT, `attachmentType` TEXT, `attachmentData` TEXT, `isRead` INTEGER NOT NULL, `selfDestructAt` INTEGER, `requiresReadReceipt` INTEGER NOT NULL, `pingId` TEXT, `pingTimestamp` INTEGER, `encryptedPayload` TEXT, `retryCount` INTEGER NOT NULL, `lastRetryTimestamp` INTEGER, `nextRetryAtMs` INTEGER, `lastError` TEXT, `pingDelivered` INTEGER NOT NULL, `messageDelivered` INTEGER NOT NULL, `tapDelivered` INTEGER NOT NULL, `pongDelivered` INTEGER, `pingWireBytes` TEXT, `paymentQuoteJson` TEXT, `paymentStatus` TEXT, `txSignature` TEXT, `paymentToken` TEXT, `paymentAmount` INTEGER, `correlationId` TEXT, `replyToMessageId` TEXT, `isEdited` INTEGER NOT NULL, `selfDestructTtl` REAL, `isPinned` INTEGER NOT NULL, FOREIGN KEY(`contactId`) REFERENCES `contacts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )", connection);
        // Plain indexes on contactId and timestamp. The contactId index also serves the child side
        // of the cascade, so SQLite can find a deleted contact's messages without scanning the
        // whole table.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_messages_contactId` ON `messages` (`contactId`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_messages_timestamp` ON `messages` (`timestamp`)", connection);
        // messageId is NOT NULL and unique, so every message row carries a distinct messageId, and
        // a second insert with one already stored is rejected.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_messageId` ON `messages` (`messageId`)", connection);
        // pingId is nullable, and SQLite treats NULLs as distinct in a unique index. Any number of
        // messages may therefore have no pingId, while two messages with the same non-null pingId
        // conflict.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_pingId` ON `messages` (`pingId`)", connection);
        // Reactions reference contacts with the same ON DELETE CASCADE rule as messages.
        // targetMessageId is plain TEXT with no foreign key, so nothing ties it to a row in
        // messages. isRemoved is a NOT NULL integer flag kept in the row rather than a deletion of
        // the row.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `message_reactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` INTEGER NOT NULL, `targetMessageId` TEXT NOT NULL, `reactorPubKey` TEXT NOT NULL, `emoji` TEXT NOT NULL, `isRemoved` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, FOREIGN KEY(`contactId`) REFERENCES `contacts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )", connection);
        // Separate single-column indexes on contactId and targetMessageId, followed by two
        // composite ones. All four are listed again in g with the same names and column order.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_message_reactions_contactId` ON `message_reactions` (`contactId`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_message_reactions_targetMessageId` ON `message_reactions` (`targetMessageId`)", connection);
        // The two-column index covers lookups that fix contactId and then targetMessageId, in that
        // order; a lookup on targetMessageId alone uses the single-column index above instead.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_message_reactions_contactId_targetMessageId` ON `message_reactions` (`contactId`, `targetMessageId`)", connection);
        // Allows at most one row per reactor per message per contact. If reactor K reacts to
        // message M of contact 5 and a second row with the same three values is inserted, the
        // index rejects it, so a changed emoji has to be written to the existing row. A different
        // reactor, message or contact gives a new row.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_reactions_contactId_targetMessageId_reactorPubKey` ON `message_reactions` (`contactId`, `targetMessageId`, `reactorPubKey`)", connection);
        // walletId is a TEXT primary key without AUTOINCREMENT, so every id must be supplied by
        // the inserting code. The table has no secondary indexes, and g expects an empty index set
        // for it.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `wallets` (`walletId` TEXT NOT NULL, `name` TEXT NOT NULL, `solanaAddress` TEXT NOT NULL, `isMainWallet` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `lastUsedAt` INTEGER NOT NULL, PRIMARY KEY(`walletId`))", connection);
        // id is an autoincrement surrogate key, and receivedId carries the value that matters.
        // processed is a NOT NULL integer flag.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `received_ids` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `receivedId` TEXT NOT NULL, `idType` TEXT NOT NULL, `receivedTimestamp` INTEGER NOT NULL, `processed` INTEGER NOT NULL)", connection);
        // The unique index covers receivedId alone, so two rows with the same receivedId conflict
        // even when their idType values differ.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_received_ids_receivedId` ON `received_ids` (`receivedId`)", connection);
        // Every column is NOT NULL, and amount is stored as INTEGER next to the textual quoteId
        // and token.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `used_signatures` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `signature` TEXT NOT NULL, `quoteId` TEXT NOT NULL, `token` TEXT NOT NULL, `amount` INTEGER NOT NULL, `usedAt` INTEGER NOT NULL)", connection);
        // At most one row per signature value, whatever its quoteId, token or amount. A second
        // insert with an existing signature fails on this index.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_used_signatures_signature` ON `used_signatures` (`signature`)", connection);
        // groupId is the TEXT primary key. Count and flag columns such as memberCount, isMuted and
        // unreadCount are NOT NULL integers, while groupIcon, description and lastMessagePreview
        // accept NULL.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `groups` (`groupId` TEXT NOT NULL, `name` TEXT NOT NULL, `groupSecretB64` TEXT NOT NULL, `groupIcon` TEXT, `createdAt` INTEGER NOT NULL, `lastActivityTimestamp` INTEGER NOT NULL, `isMuted` INTEGER NOT NULL, `description` TEXT, `memberCount` INTEGER NOT NULL, `lastMessagePreview` TEXT, `isPendingInvite` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, PRIMARY KEY(`groupId`))", connection);
        // The primary key already makes groupId unique. This named index is still part of the
        // expectation in g, so removing it here alone would make g report a mismatch for groups.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_groupId` ON `groups` (`groupId`)", connection);
        // opId is the TEXT primary key, and the operation itself is kept as a NOT NULL BLOB.
        // lamport is an INTEGER that the composite index below orders within each group.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `crdt_op_log` (`opId` TEXT NOT NULL, `groupId` TEXT NOT NULL, `opType` TEXT NOT NULL, `opBytes` BLOB NOT NULL, `lamport` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`opId`))", connection);
        // The single-column index on groupId is followed by a composite index on groupId then
        // lamport. SQLite can use the composite one to return one group's operations already
        // sorted by lamport.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_crdt_op_log_groupId` ON `crdt_op_log` (`groupId`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_crdt_op_log_groupId_lamport` ON `crdt_op_log` (`groupId`, `lamport`)", connection);
        // contactId has no FOREIGN KEY clause here. Call rows are therefore not removed when a
        // contact is deleted and may keep the id of a contact that no longer exists, with
        // contactName stored beside it. missedReason is the only nullable column.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `call_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` INTEGER NOT NULL, `contactName` TEXT NOT NULL, `callId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `duration` INTEGER NOT NULL, `missedReason` TEXT)", connection);
        // Percentages are REAL NOT NULL, and counters and milliseconds are INTEGER NOT NULL.
        // circuitStatsJson must be non-null, so an empty record needs some text value. The table
        // has no indexes.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `call_quality_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callId` TEXT NOT NULL, `contactName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `durationSeconds` INTEGER NOT NULL, `qualityScore` INTEGER NOT NULL, `totalFrames` INTEGER NOT NULL, `latePercent` REAL NOT NULL, `plcPercent` REAL NOT NULL, `fecSuccessPercent` REAL NOT NULL, `outOfOrderPercent` REAL NOT NULL, `jitterBufferMs` INTEGER NOT NULL, `audioUnderruns` INTEGER NOT NULL, `circuitStatsJson` TEXT NOT NULL)", connection);
        // pingId is the TEXT primary key, so each ping appears at most once. contactId is NOT NULL
        // but has no foreign key. The acknowledgement and pong timestamps are nullable, so an
        // unset step is stored as NULL rather than 0.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `ping_inbox` (`pingId` TEXT NOT NULL, `contactId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `firstSeenAt` INTEGER NOT NULL, `lastUpdatedAt` INTEGER NOT NULL, `lastPingAt` INTEGER NOT NULL, `pingAckedAt` INTEGER, `pongSentAt` INTEGER, `msgAckedAt` INTEGER, `attemptCount` INTEGER NOT NULL, `pingWireBytesBase64` TEXT, `downloadQueuedAt` INTEGER, `lastPongSentAt` INTEGER, PRIMARY KEY(`pingId`))", connection);
        // The (contactId, state) index serves lookups that fix both values or only contactId, and
        // the separate state index serves lookups by state across all contacts.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_ping_inbox_contactId_state` ON `ping_inbox` (`contactId`, `state`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_ping_inbox_state` ON `ping_inbox` (`state`)", connection);
        // Each key chain references contacts.id with ON DELETE CASCADE, so deleting a contact on a
        // connection with foreign keys enabled also deletes its chain row. Counters and timestamps
        // are NOT NULL integers.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `contact_key_chains` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` INTEGER NOT NULL, `rootKeyBase64` TEXT NOT NULL, `sendChainKeyBase64` TEXT NOT NULL, `receiveChainKeyBase64` TEXT NOT NULL, `sendCounter` INTEGER NOT NULL, `receiveCounter` INTEGER NOT NULL, `createdTimestamp` INTEGER NOT NULL, `lastEvolutionTimestamp` INTEGER NOT NULL, FOREIGN KEY(`contactId`) REFERENCES `contacts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )", connection);
        // The unique index on contactId allows at most one key chain per contact. Inserting a
        // second chain for contact 5 fails, so an existing chain has to be updated in place.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_contact_key_chains_contactId` ON `contact_key_chains` (`contactId`)", connection);
        // id is a TEXT primary key supplied by the inserting code. messageKey is a NOT NULL BLOB.
        // contactId has neither an index nor a foreign key, so these rows stay after their contact
        // is deleted.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `skipped_message_keys` (`id` TEXT NOT NULL, `contactId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `messageKey` BLOB NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection);
        // contactId is nullable and has no foreign key, so a request row can exist before any
        // contact does. nextRetryAt and leaseExpiresAt are NOT NULL, and both appear in the
        // composite due index below. Payload and secret columns accept NULL.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `pending_friend_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recipientOnion` TEXT NOT NULL, `recipientPin` TEXT, `phase` INTEGER NOT NULL, `direction` TEXT NOT NULL, `needsRetry` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `isFailed` INTEGER NOT NULL, `lastSentAt` INTEGER, `nextRetryAt` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `phase1PayloadJson` TEXT, `phase2PayloadBase64` TEXT, `contactCardJson` TEXT, `hybridSharedSecretBase64` TEXT, `createdAt` INTEGER NOT NULL, `completedAt` INTEGER, `contactId` INTEGER, `leaseToken` TEXT, `leaseExpiresAt` INTEGER NOT NULL)", connection);
        // Three single-column indexes on recipientOnion, phase and needsRetry. Each matches one
        // entry in the index set that g expects for this table.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_friend_requests_recipientOnion` ON `pending_friend_requests` (`recipientOnion`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_friend_requests_phase` ON `pending_friend_requests` (`phase`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_friend_requests_needsRetry` ON `pending_friend_requests` (`needsRetry`)", connection);
        // Five-column index in the order needsRetry, isCompleted, isFailed, nextRetryAt,
        // leaseExpiresAt. SQLite can use it when the leading three flags are compared for equality
        // and nextRetryAt is given a range. A lookup that skips needsRetry cannot use the index
        // from its start.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_friend_requests_due` ON `pending_friend_requests` (`needsRetry`, `isCompleted`, `isFailed`, `nextRetryAt`, `leaseExpiresAt`)", connection);
        // pingId is the TEXT primary key. The signer key is a NOT NULL BLOB, and both timestamps
        // are NOT NULL integers. The table has no secondary indexes.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `pending_pings` (`pingId` TEXT NOT NULL, `signerPubKey` BLOB NOT NULL, `createdAtElapsed` INTEGER NOT NULL, `expiresAtElapsed` INTEGER NOT NULL, PRIMARY KEY(`pingId`))", connection);
        // id is an autoincrement surrogate key. groupId carries no foreign key to groups, so peer
        // rows are not removed by the database when a group row is deleted. profilePictureBase64
        // is the only nullable column.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `group_peers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `pubkeyHex` TEXT NOT NULL, `x25519PubkeyHex` TEXT NOT NULL, `messagingOnion` TEXT NOT NULL, `displayName` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `profilePictureBase64` TEXT)", connection);
        // The same pubkeyHex may appear in many groups but only once per group. Adding key P to
        // group G a second time fails on this index.
        SqlExecutor.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_group_peers_groupId_pubkeyHex` ON `group_peers` (`groupId`, `pubkeyHex`)", connection);
        // The groupId index and the (groupId, x25519PubkeyHex) index serve lookups within one
        // group by group alone or by group plus that key.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_group_peers_groupId` ON `group_peers` (`groupId`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_group_peers_groupId_x25519PubkeyHex` ON `group_peers` (`groupId`, `x25519PubkeyHex`)", connection);
        // No unique constraint covers groupId and targetPubkeyHex, so several pending rows for the
        // same group and target may exist at once, each with its own autoincrement id. payload is
        // a NOT NULL BLOB.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `pending_group_delivery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `targetPubkeyHex` TEXT NOT NULL, `wireType` INTEGER NOT NULL, `payload` BLOB NOT NULL, `attemptCount` INTEGER NOT NULL, `nextRetryAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)", connection);
        // Composite index in the order groupId then targetPubkeyHex, so it serves lookups that fix
        // the group alone or the group and target together.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_group_delivery_groupId_targetPubkeyHex` ON `pending_group_delivery` (`groupId`, `targetPubkeyHex`)", connection);
        // Four-column primary key: one row per group, author device, lamport value and target
        // peer. A second row for group G, device D, lamport 7 and peer P conflicts, while the same
        // operation for a different peer is a separate row. There is no autoincrement id here.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `pending_group_apply_ack` (`groupId` TEXT NOT NULL, `authorDeviceIdHex` TEXT NOT NULL, `lamport` INTEGER NOT NULL, `targetPeerPubkeyHex` TEXT NOT NULL, `payload` BLOB NOT NULL, `attemptCount` INTEGER NOT NULL, `nextRetryAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `authorDeviceIdHex`, `lamport`, `targetPeerPubkeyHex`))", connection);
        // Separate indexes on nextRetryAt and createdAt let SQLite range-scan or sort by either
        // time without reading the whole table.
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_group_apply_ack_nextRetryAt` ON `pending_group_apply_ack` (`nextRetryAt`)", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_pending_group_apply_ack_createdAt` ON `pending_group_apply_ack` (`createdAt`)", connection);
        // contactId is the primary key, so there is at most one pending row per contact. It has no
        // foreign key, so the row is not removed when the contact is deleted.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `pending_profile_photo` (`contactId` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `nextRetryAtMs` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, PRIMARY KEY(`contactId`))", connection);
        // id is a TEXT primary key. type and createdAtMs are the only NOT NULL columns besides id,
        // and duration is REAL. Content and source columns such as data and sourceTimestamp accept
        // NULL.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS `vault_items` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `data` TEXT, `fileName` TEXT, `duration` REAL, `senderName` TEXT, `sourceTimestamp` INTEGER, `createdAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection);
        SqlExecutor.execSql("CREATE INDEX IF NOT EXISTS `index_vault_items_type` ON `vault_items` (`type`)", connection);
        // Created without backticks and with IF NOT EXISTS. It is not among the tables that b
        // drops, so it stays in place after b runs.
        SqlExecutor.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
        // INSERT OR REPLACE on the fixed id 42 keeps a single row for that id even when a runs
        // again, overwriting identity_hash with the same literal that the constructor passes to
        // the superclass.
        SqlExecutor.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e162a21196275972fe29d738f072dd58')", connection);
    }

    /**
     * Drops the same twenty tables that a creates, but not room_master_table. SQLite removes a
     * table's indexes when the table is dropped, so no DROP INDEX statements are needed. IF EXISTS
     * means a table that is already gone raises no error.
     */
    @Override
    public final void b(ByteResult connection) {
        SqlExecutor.execSql("DROP TABLE IF EXISTS `contacts`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `messages`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `message_reactions`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `wallets`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `received_ids`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `used_signatures`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `groups`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `crdt_op_log`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `call_history`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `call_quality_logs`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `ping_inbox`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `contact_key_chains`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `skipped_message_keys`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `pending_friend_requests`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `pending_pings`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `group_peers`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `pending_group_delivery`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `pending_group_apply_ack`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `pending_profile_photo`", connection);
        SqlExecutor.execSql("DROP TABLE IF EXISTS `vault_items`", connection);
    }

    /**
     * Empty, and the connection is not used.
     */
    @Override
    public final void c(ByteResult connection) {
    }

    @Override
    public final void d(ByteResult connection) {
        SqlExecutor.execSql("PRAGMA foreign_keys = ON", connection);
        database.internalInitInvalidationTracker(connection);
    }

    /**
     * Empty, and the connection is not used.
     */
    @Override
    public final void e(ByteResult connection) {
    }

    /**
     * Passes the connection straight to ExceptionUtils.prepareMigration, and does nothing else.
     */
    @Override
    public final void f(ByteResult connection) {
        ExceptionUtils.prepareMigration(connection);
    }

    // Compares the expected schema of every table with the one found in the database.
    @Override
    public final o0_2 g(ByteResult connection) {
        // Checks the twenty tables in the order a creates them. For each one it builds the
        // expected TableSchema, reads the live one with SchemaReader.readTable and compares the
        // two with equals. On the first mismatch it returns false with a message giving the table
        // name, its entity class, and the expected and found schemas, so later tables are not read
        // in that call. Only when all twenty match does it return true with a null message. Each
        // ColumnSchema gives a name, an SQL type, a NOT NULL flag and a primary-key position.
        LinkedHashMap contactColumns = new LinkedHashMap<>();
        // The position argument is 1 because id is the only key column; every non-key column gets
        // 0. The boolean follows the DDL: true for NOT NULL columns such as displayName and false
        // for nullable ones such as notes.
        contactColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        contactColumns.put("displayName", new ColumnSchema("displayName", "TEXT", true, 0, null, 1));
        contactColumns.put("solanaAddress", new ColumnSchema("solanaAddress", "TEXT", true, 0, null, 1));
        contactColumns.put("publicKeyBase64", new ColumnSchema("publicKeyBase64", "TEXT", true, 0, null, 1));
        contactColumns.put("x25519PublicKeyBase64", new ColumnSchema("x25519PublicKeyBase64", "TEXT", true, 0, null, 1));
        contactColumns.put("kyberPublicKeyBase64", new ColumnSchema("kyberPublicKeyBase64", "TEXT", false, 0, null, 1));
        contactColumns.put("torOnionAddress", new ColumnSchema("torOnionAddress", "TEXT", false, 0, null, 1));
        contactColumns.put("friendRequestOnion", new ColumnSchema("friendRequestOnion", "TEXT", true, 0, null, 1));
        contactColumns.put("messagingOnion", new ColumnSchema("messagingOnion", "TEXT", false, 0, null, 1));
        contactColumns.put("voiceOnion", new ColumnSchema("voiceOnion", "TEXT", false, 0, null, 1));
        contactColumns.put("ipfsCid", new ColumnSchema("ipfsCid", "TEXT", false, 0, null, 1));
        contactColumns.put("contactPin", new ColumnSchema("contactPin", "TEXT", false, 0, null, 1));
        contactColumns.put("profilePictureBase64", new ColumnSchema("profilePictureBase64", "TEXT", false, 0, null, 1));
        contactColumns.put("addedTimestamp", new ColumnSchema("addedTimestamp", "INTEGER", true, 0, null, 1));
        contactColumns.put("lastContactTimestamp", new ColumnSchema("lastContactTimestamp", "INTEGER", true, 0, null, 1));
        contactColumns.put("trustLevel", new ColumnSchema("trustLevel", "INTEGER", true, 0, null, 1));
        contactColumns.put("isDistressContact", new ColumnSchema("isDistressContact", "INTEGER", true, 0, null, 1));
        contactColumns.put("notes", new ColumnSchema("notes", "TEXT", false, 0, null, 1));
        contactColumns.put("isBlocked", new ColumnSchema("isBlocked", "INTEGER", true, 0, null, 1));
        contactColumns.put("friendshipStatus", new ColumnSchema("friendshipStatus", "TEXT", true, 0, null, 1));
        contactColumns.put("needsTapSync", new ColumnSchema("needsTapSync", "INTEGER", true, 0, null, 1));
        contactColumns.put("isPinned", new ColumnSchema("isPinned", "INTEGER", true, 0, null, 1));
        // nickname, the last contacts column, goes to q together with the map instead of through a
        // put call like the others. The set q returns is then passed as the third TableSchema
        // argument. Every table below repeats this pattern with its own final column.
        LinkedHashSet contactForeignKeys = androidx.recyclerview.widget.u0_2.q(contactColumns, "nickname", new ColumnSchema("nickname", "TEXT", false, 0, null, 1));
        LinkedHashSet contactIndices = new LinkedHashSet<>();
        // Mirrors the four CREATE INDEX statements for contacts: name, unique flag (true only for
        // this first one), column list, and one ASC per column. The DDL names no sort order, and
        // ASC is SQLite's default.
        contactIndices.add(new IndexSchema("index_contacts_solanaAddress", true, CollectionOverflowsKt.singletonListOf("solanaAddress"), CollectionOverflowsKt.singletonListOf("ASC")));
        contactIndices.add(new IndexSchema("index_contacts_publicKeyBase64", false, CollectionOverflowsKt.singletonListOf("publicKeyBase64"), CollectionOverflowsKt.singletonListOf("ASC")));
        contactIndices.add(new IndexSchema("index_contacts_friendRequestOnion", false, CollectionOverflowsKt.singletonListOf("friendRequestOnion"), CollectionOverflowsKt.singletonListOf("ASC")));
        contactIndices.add(new IndexSchema("index_contacts_messagingOnion", false, CollectionOverflowsKt.singletonListOf("messagingOnion"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema contactsExpected = new TableSchema("contacts", contactColumns, contactForeignKeys, contactIndices);
        TableSchema contactsFound = SchemaReader.readTable("contacts", connection);
        // If the live contacts table differs in any column, key or index, the method returns here
        // and the other nineteen tables are not read.
        if (!contactsExpected.equals(contactsFound)) {
            return new o0_2(false, StringFormatter.concat("contacts(com.veldato.database.entities.Contact).\n Expected:\n", contactsExpected, "\n Found:\n", contactsFound));
        }
        LinkedHashMap messageColumns = new LinkedHashMap<>();
        messageColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        messageColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 0, null, 1));
        messageColumns.put("messageId", new ColumnSchema("messageId", "TEXT", true, 0, null, 1));
        messageColumns.put("encryptedContent", new ColumnSchema("encryptedContent", "TEXT", true, 0, null, 1));
        messageColumns.put("isSentByMe", new ColumnSchema("isSentByMe", "INTEGER", true, 0, null, 1));
        messageColumns.put("timestamp", new ColumnSchema("timestamp", "INTEGER", true, 0, null, 1));
        messageColumns.put("status", new ColumnSchema("status", "INTEGER", true, 0, null, 1));
        messageColumns.put("signatureBase64", new ColumnSchema("signatureBase64", "TEXT", true, 0, null, 1));
        messageColumns.put("nonceBase64", new ColumnSchema("nonceBase64", "TEXT", true, 0, null, 1));
        messageColumns.put("messageNonce", new ColumnSchema("messageNonce", "INTEGER", true, 0, null, 1));
        messageColumns.put("messageType", new ColumnSchema("messageType", "TEXT", true, 0, null, 1));
        messageColumns.put("voiceDuration", new ColumnSchema("voiceDuration", "INTEGER", false, 0, null, 1));
        messageColumns.put("voiceFilePath", new ColumnSchema("voiceFilePath", "TEXT", false, 0, null, 1));
        messageColumns.put("attachmentType", new ColumnSchema("attachmentType", "TEXT", false, 0, null, 1));
        messageColumns.put("attachmentData", new ColumnSchema("attachmentData", "TEXT", false, 0, null, 1));
        messageColumns.put("isRead", new ColumnSchema("isRead", "INTEGER", true, 0, null, 1));
        messageColumns.put("selfDestructAt", new ColumnSchema("selfDestructAt", "INTEGER", false, 0, null, 1));
        messageColumns.put("requiresReadReceipt", new ColumnSchema("requiresReadReceipt", "INTEGER", true, 0, null, 1));
        messageColumns.put("pingId", new ColumnSchema("pingId", "TEXT", false, 0, null, 1));
        messageColumns.put("pingTimestamp", new ColumnSchema("pingTimestamp", "INTEGER", false, 0, null, 1));
        messageColumns.put("encryptedPayload", new ColumnSchema("encryptedPayload", "TEXT", false, 0, null, 1));
        messageColumns.put("retryCount", new ColumnSchema("retryCount", "INTEGER", true, 0, null, 1));
        messageColumns.put("lastRetryTimestamp", new ColumnSchema("lastRetryTimestamp", "INTEGER", false, 0, null, 1));
        messageColumns.put("nextRetryAtMs", new ColumnSchema("nextRetryAtMs", "INTEGER", false, 0, null, 1));
        messageColumns.put("lastError", new ColumnSchema("lastError", "TEXT", false, 0, null, 1));
        messageColumns.put("pingDelivered", new ColumnSchema("pingDelivered", "INTEGER", true, 0, null, 1));
        messageColumns.put("messageDelivered", new ColumnSchema("messageDelivered", "INTEGER", true, 0, null, 1));
        messageColumns.put("tapDelivered", new ColumnSchema("tapDelivered", "INTEGER", true, 0, null, 1));
        messageColumns.put("pongDelivered", new ColumnSchema("pongDelivered", "INTEGER", false, 0, null, 1));
        messageColumns.put("pingWireBytes", new ColumnSchema("pingWireBytes", "TEXT", false, 0, null, 1));
        messageColumns.put("paymentQuoteJson", new ColumnSchema("paymentQuoteJson", "TEXT", false, 0, null, 1));
        messageColumns.put("paymentStatus", new ColumnSchema("paymentStatus", "TEXT", false, 0, null, 1));
        messageColumns.put("txSignature", new ColumnSchema("txSignature", "TEXT", false, 0, null, 1));
        messageColumns.put("paymentToken", new ColumnSchema("paymentToken", "TEXT", false, 0, null, 1));
        messageColumns.put("paymentAmount", new ColumnSchema("paymentAmount", "INTEGER", false, 0, null, 1));
        messageColumns.put("correlationId", new ColumnSchema("correlationId", "TEXT", false, 0, null, 1));
        messageColumns.put("replyToMessageId", new ColumnSchema("replyToMessageId", "TEXT", false, 0, null, 1));
        messageColumns.put("isEdited", new ColumnSchema("isEdited", "INTEGER", true, 0, null, 1));
        messageColumns.put("selfDestructTtl", new ColumnSchema("selfDestructTtl", "REAL", false, 0, null, 1));
        // isPinned is the last messages column, matching the DDL, where it sits just before the
        // FOREIGN KEY clause.
        LinkedHashSet messageForeignKeys = androidx.recyclerview.widget.u0_2.q(messageColumns, "isPinned", new ColumnSchema("isPinned", "INTEGER", true, 0, null, 1));
        // The arguments follow the DDL clause: referenced table contacts, CASCADE where the DDL
        // says ON DELETE, NO ACTION where it says ON UPDATE, then child column contactId and
        // parent column id. Without this entry the expected set would hold no foreign key, and the
        // live table has one.
        messageForeignKeys.add(new ForeignKeySchema("contacts", "CASCADE", "NO ACTION", CollectionOverflowsKt.singletonListOf("contactId"), CollectionOverflowsKt.singletonListOf("id")));
        LinkedHashSet messageIndices = new LinkedHashSet<>();
        messageIndices.add(new IndexSchema("index_messages_contactId", false, CollectionOverflowsKt.singletonListOf("contactId"), CollectionOverflowsKt.singletonListOf("ASC")));
        messageIndices.add(new IndexSchema("index_messages_timestamp", false, CollectionOverflowsKt.singletonListOf("timestamp"), CollectionOverflowsKt.singletonListOf("ASC")));
        // true marks the two unique indexes, messageId and pingId, matching the CREATE UNIQUE
        // INDEX statements; the contactId and timestamp indexes use false.
        messageIndices.add(new IndexSchema("index_messages_messageId", true, CollectionOverflowsKt.singletonListOf("messageId"), CollectionOverflowsKt.singletonListOf("ASC")));
        messageIndices.add(new IndexSchema("index_messages_pingId", true, CollectionOverflowsKt.singletonListOf("pingId"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema messagesExpected = new TableSchema("messages", messageColumns, messageForeignKeys, messageIndices);
        TableSchema messagesFound = SchemaReader.readTable("messages", connection);
        if (!messagesExpected.equals(messagesFound)) {
            return new o0_2(false, StringFormatter.concat("messages(com.veldato.database.entities.Message).\n Expected:\n", messagesExpected, "\n Found:\n", messagesFound));
        }
        LinkedHashMap reactionColumns = new LinkedHashMap<>();
        reactionColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        reactionColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 0, null, 1));
        reactionColumns.put("targetMessageId", new ColumnSchema("targetMessageId", "TEXT", true, 0, null, 1));
        reactionColumns.put("reactorPubKey", new ColumnSchema("reactorPubKey", "TEXT", true, 0, null, 1));
        reactionColumns.put("emoji", new ColumnSchema("emoji", "TEXT", true, 0, null, 1));
        reactionColumns.put("isRemoved", new ColumnSchema("isRemoved", "INTEGER", true, 0, null, 1));
        reactionColumns.put("createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet reactionForeignKeys = androidx.recyclerview.widget.u0_2.q(reactionColumns, "updatedAt", new ColumnSchema("updatedAt", "INTEGER", true, 0, null, 1));
        // Same cascade rule as for messages, from message_reactions.contactId to contacts.id.
        reactionForeignKeys.add(new ForeignKeySchema("contacts", "CASCADE", "NO ACTION", CollectionOverflowsKt.singletonListOf("contactId"), CollectionOverflowsKt.singletonListOf("id")));
        LinkedHashSet reactionIndices = new LinkedHashSet<>();
        reactionIndices.add(new IndexSchema("index_message_reactions_contactId", false, CollectionOverflowsKt.singletonListOf("contactId"), CollectionOverflowsKt.singletonListOf("ASC")));
        reactionIndices.add(new IndexSchema("index_message_reactions_targetMessageId", false, CollectionOverflowsKt.singletonListOf("targetMessageId"), CollectionOverflowsKt.singletonListOf("ASC")));
        // Multi-column indexes list their columns in DDL order with one ASC per column: two
        // entries for the pair and three for the unique triple.
        reactionIndices.add(new IndexSchema("index_message_reactions_contactId_targetMessageId", false, CollectionOverflowsKt.listOf(new String[]{"contactId", "targetMessageId"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC"})));
        reactionIndices.add(new IndexSchema("index_message_reactions_contactId_targetMessageId_reactorPubKey", true, CollectionOverflowsKt.listOf(new String[]{"contactId", "targetMessageId", "reactorPubKey"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC", "ASC"})));
        TableSchema reactionsExpected = new TableSchema("message_reactions", reactionColumns, reactionForeignKeys, reactionIndices);
        TableSchema reactionsFound = SchemaReader.readTable("message_reactions", connection);
        if (!reactionsExpected.equals(reactionsFound)) {
            return new o0_2(false, StringFormatter.concat("message_reactions(com.veldato.database.entities.MessageReaction).\n Expected:\n", reactionsExpected, "\n Found:\n", reactionsFound));
        }
        LinkedHashMap walletColumns = new LinkedHashMap<>();
        walletColumns.put("walletId", new ColumnSchema("walletId", "TEXT", true, 1, null, 1));
        walletColumns.put("name", new ColumnSchema("name", "TEXT", true, 0, null, 1));
        walletColumns.put("solanaAddress", new ColumnSchema("solanaAddress", "TEXT", true, 0, null, 1));
        walletColumns.put("isMainWallet", new ColumnSchema("isMainWallet", "INTEGER", true, 0, null, 1));
        walletColumns.put("createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        // wallets ends with lastUsedAt. Its index set stays empty and no foreign key is added,
        // matching a DDL with neither.
        LinkedHashSet walletForeignKeys = androidx.recyclerview.widget.u0_2.q(walletColumns, "lastUsedAt", new ColumnSchema("lastUsedAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet walletIndices = new LinkedHashSet<>();
        TableSchema walletsExpected = new TableSchema("wallets", walletColumns, walletForeignKeys, walletIndices);
        TableSchema walletsFound = SchemaReader.readTable("wallets", connection);
        if (!walletsExpected.equals(walletsFound)) {
            return new o0_2(false, StringFormatter.concat("wallets(com.veldato.database.entities.Wallet).\n Expected:\n", walletsExpected, "\n Found:\n", walletsFound));
        }
        LinkedHashMap receivedIdColumns = new LinkedHashMap<>();
        receivedIdColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        receivedIdColumns.put("receivedId", new ColumnSchema("receivedId", "TEXT", true, 0, null, 1));
        receivedIdColumns.put("idType", new ColumnSchema("idType", "TEXT", true, 0, null, 1));
        receivedIdColumns.put("receivedTimestamp", new ColumnSchema("receivedTimestamp", "INTEGER", true, 0, null, 1));
        LinkedHashSet receivedIdForeignKeys = androidx.recyclerview.widget.u0_2.q(receivedIdColumns, "processed", new ColumnSchema("processed", "INTEGER", true, 0, null, 1));
        LinkedHashSet receivedIdIndices = new LinkedHashSet<>();
        // Unique flag true, matching CREATE UNIQUE INDEX on receivedId.
        receivedIdIndices.add(new IndexSchema("index_received_ids_receivedId", true, CollectionOverflowsKt.singletonListOf("receivedId"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema receivedIdsExpected = new TableSchema("received_ids", receivedIdColumns, receivedIdForeignKeys, receivedIdIndices);
        TableSchema receivedIdsFound = SchemaReader.readTable("received_ids", connection);
        if (!receivedIdsExpected.equals(receivedIdsFound)) {
            return new o0_2(false, StringFormatter.concat("received_ids(com.veldato.database.entities.ReceivedId).\n Expected:\n", receivedIdsExpected, "\n Found:\n", receivedIdsFound));
        }
        LinkedHashMap usedSignatureColumns = new LinkedHashMap<>();
        usedSignatureColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        usedSignatureColumns.put("signature", new ColumnSchema("signature", "TEXT", true, 0, null, 1));
        usedSignatureColumns.put("quoteId", new ColumnSchema("quoteId", "TEXT", true, 0, null, 1));
        usedSignatureColumns.put("token", new ColumnSchema("token", "TEXT", true, 0, null, 1));
        usedSignatureColumns.put("amount", new ColumnSchema("amount", "INTEGER", true, 0, null, 1));
        LinkedHashSet usedSignatureForeignKeys = androidx.recyclerview.widget.u0_2.q(usedSignatureColumns, "usedAt", new ColumnSchema("usedAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet usedSignatureIndices = new LinkedHashSet<>();
        // Unique flag true, matching the unique index on signature.
        usedSignatureIndices.add(new IndexSchema("index_used_signatures_signature", true, CollectionOverflowsKt.singletonListOf("signature"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema usedSignaturesExpected = new TableSchema("used_signatures", usedSignatureColumns, usedSignatureForeignKeys, usedSignatureIndices);
        TableSchema usedSignaturesFound = SchemaReader.readTable("used_signatures", connection);
        if (!usedSignaturesExpected.equals(usedSignaturesFound)) {
            return new o0_2(false, StringFormatter.concat("used_signatures(com.veldato.database.entities.UsedSignature).\n Expected:\n", usedSignaturesExpected, "\n Found:\n", usedSignaturesFound));
        }
        LinkedHashMap groupColumns = new LinkedHashMap<>();
        // groupId has position 1 because it is the primary key.
        groupColumns.put("groupId", new ColumnSchema("groupId", "TEXT", true, 1, null, 1));
        groupColumns.put("name", new ColumnSchema("name", "TEXT", true, 0, null, 1));
        groupColumns.put("groupSecretB64", new ColumnSchema("groupSecretB64", "TEXT", true, 0, null, 1));
        groupColumns.put("groupIcon", new ColumnSchema("groupIcon", "TEXT", false, 0, null, 1));
        groupColumns.put("createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        groupColumns.put("lastActivityTimestamp", new ColumnSchema("lastActivityTimestamp", "INTEGER", true, 0, null, 1));
        groupColumns.put("isMuted", new ColumnSchema("isMuted", "INTEGER", true, 0, null, 1));
        groupColumns.put("description", new ColumnSchema("description", "TEXT", false, 0, null, 1));
        groupColumns.put("memberCount", new ColumnSchema("memberCount", "INTEGER", true, 0, null, 1));
        groupColumns.put("lastMessagePreview", new ColumnSchema("lastMessagePreview", "TEXT", false, 0, null, 1));
        groupColumns.put("isPendingInvite", new ColumnSchema("isPendingInvite", "INTEGER", true, 0, null, 1));
        groupColumns.put("isPinned", new ColumnSchema("isPinned", "INTEGER", true, 0, null, 1));
        LinkedHashSet groupForeignKeys = androidx.recyclerview.widget.u0_2.q(groupColumns, "unreadCount", new ColumnSchema("unreadCount", "INTEGER", true, 0, null, 1));
        LinkedHashSet groupIndices = new LinkedHashSet<>();
        // groupId is also the key at position 1, yet the named unique index is still listed,
        // because the live table has it too.
        groupIndices.add(new IndexSchema("index_groups_groupId", true, CollectionOverflowsKt.singletonListOf("groupId"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema groupsExpected = new TableSchema("groups", groupColumns, groupForeignKeys, groupIndices);
        TableSchema groupsFound = SchemaReader.readTable("groups", connection);
        if (!groupsExpected.equals(groupsFound)) {
            return new o0_2(false, StringFormatter.concat("groups(com.veldato.database.entities.Group).\n Expected:\n", groupsExpected, "\n Found:\n", groupsFound));
        }
        LinkedHashMap opLogColumns = new LinkedHashMap<>();
        opLogColumns.put("opId", new ColumnSchema("opId", "TEXT", true, 1, null, 1));
        opLogColumns.put("groupId", new ColumnSchema("groupId", "TEXT", true, 0, null, 1));
        opLogColumns.put("opType", new ColumnSchema("opType", "TEXT", true, 0, null, 1));
        // opBytes is expected as BLOB NOT NULL, as in the DDL.
        opLogColumns.put("opBytes", new ColumnSchema("opBytes", "BLOB", true, 0, null, 1));
        opLogColumns.put("lamport", new ColumnSchema("lamport", "INTEGER", true, 0, null, 1));
        LinkedHashSet opLogForeignKeys = androidx.recyclerview.widget.u0_2.q(opLogColumns, "createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet opLogIndices = new LinkedHashSet<>();
        opLogIndices.add(new IndexSchema("index_crdt_op_log_groupId", false, CollectionOverflowsKt.singletonListOf("groupId"), CollectionOverflowsKt.singletonListOf("ASC")));
        // Two columns, groupId then lamport, each with ASC, matching the composite CREATE INDEX.
        opLogIndices.add(new IndexSchema("index_crdt_op_log_groupId_lamport", false, CollectionOverflowsKt.listOf(new String[]{"groupId", "lamport"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC"})));
        TableSchema opLogExpected = new TableSchema("crdt_op_log", opLogColumns, opLogForeignKeys, opLogIndices);
        TableSchema opLogFound = SchemaReader.readTable("crdt_op_log", connection);
        if (!opLogExpected.equals(opLogFound)) {
            return new o0_2(false, StringFormatter.concat("crdt_op_log(com.veldato.database.entities.CrdtOpLog).\n Expected:\n", opLogExpected, "\n Found:\n", opLogFound));
        }
        LinkedHashMap callHistoryColumns = new LinkedHashMap<>();
        callHistoryColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        callHistoryColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 0, null, 1));
        callHistoryColumns.put("contactName", new ColumnSchema("contactName", "TEXT", true, 0, null, 1));
        callHistoryColumns.put("callId", new ColumnSchema("callId", "TEXT", true, 0, null, 1));
        callHistoryColumns.put("timestamp", new ColumnSchema("timestamp", "INTEGER", true, 0, null, 1));
        callHistoryColumns.put("type", new ColumnSchema("type", "TEXT", true, 0, null, 1));
        callHistoryColumns.put("duration", new ColumnSchema("duration", "INTEGER", true, 0, null, 1));
        // missedReason is nullable, so its flag is false. No foreign key is added for contactId,
        // matching a DDL without a FOREIGN KEY clause.
        LinkedHashSet callHistoryForeignKeys = androidx.recyclerview.widget.u0_2.q(callHistoryColumns, "missedReason", new ColumnSchema("missedReason", "TEXT", false, 0, null, 1));
        LinkedHashSet callHistoryIndices = new LinkedHashSet<>();
        TableSchema callHistoryExpected = new TableSchema("call_history", callHistoryColumns, callHistoryForeignKeys, callHistoryIndices);
        TableSchema callHistoryFound = SchemaReader.readTable("call_history", connection);
        if (!callHistoryExpected.equals(callHistoryFound)) {
            return new o0_2(false, StringFormatter.concat("call_history(com.veldato.database.entities.CallHistory).\n Expected:\n", callHistoryExpected, "\n Found:\n", callHistoryFound));
        }
        LinkedHashMap callQualityColumns = new LinkedHashMap<>();
        callQualityColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        callQualityColumns.put("callId", new ColumnSchema("callId", "TEXT", true, 0, null, 1));
        callQualityColumns.put("contactName", new ColumnSchema("contactName", "TEXT", true, 0, null, 1));
        callQualityColumns.put("timestamp", new ColumnSchema("timestamp", "INTEGER", true, 0, null, 1));
        callQualityColumns.put("durationSeconds", new ColumnSchema("durationSeconds", "INTEGER", true, 0, null, 1));
        callQualityColumns.put("qualityScore", new ColumnSchema("qualityScore", "INTEGER", true, 0, null, 1));
        callQualityColumns.put("totalFrames", new ColumnSchema("totalFrames", "INTEGER", true, 0, null, 1));
        // The four percentage columns are expected as REAL with the NOT NULL flag set to true.
        callQualityColumns.put("latePercent", new ColumnSchema("latePercent", "REAL", true, 0, null, 1));
        callQualityColumns.put("plcPercent", new ColumnSchema("plcPercent", "REAL", true, 0, null, 1));
        callQualityColumns.put("fecSuccessPercent", new ColumnSchema("fecSuccessPercent", "REAL", true, 0, null, 1));
        callQualityColumns.put("outOfOrderPercent", new ColumnSchema("outOfOrderPercent", "REAL", true, 0, null, 1));
        callQualityColumns.put("jitterBufferMs", new ColumnSchema("jitterBufferMs", "INTEGER", true, 0, null, 1));
        callQualityColumns.put("audioUnderruns", new ColumnSchema("audioUnderruns", "INTEGER", true, 0, null, 1));
        LinkedHashSet callQualityForeignKeys = androidx.recyclerview.widget.u0_2.q(callQualityColumns, "circuitStatsJson", new ColumnSchema("circuitStatsJson", "TEXT", true, 0, null, 1));
        LinkedHashSet callQualityIndices = new LinkedHashSet<>();
        TableSchema callQualityExpected = new TableSchema("call_quality_logs", callQualityColumns, callQualityForeignKeys, callQualityIndices);
        TableSchema callQualityFound = SchemaReader.readTable("call_quality_logs", connection);
        if (!callQualityExpected.equals(callQualityFound)) {
            return new o0_2(false, StringFormatter.concat("call_quality_logs(com.veldato.database.entities.CallQualityLog).\n Expected:\n", callQualityExpected, "\n Found:\n", callQualityFound));
        }
        LinkedHashMap pingInboxColumns = new LinkedHashMap<>();
        // pingId is a TEXT primary key at position 1, so the key position does not depend on the
        // column type.
        pingInboxColumns.put("pingId", new ColumnSchema("pingId", "TEXT", true, 1, null, 1));
        pingInboxColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 0, null, 1));
        pingInboxColumns.put("state", new ColumnSchema("state", "INTEGER", true, 0, null, 1));
        pingInboxColumns.put("firstSeenAt", new ColumnSchema("firstSeenAt", "INTEGER", true, 0, null, 1));
        pingInboxColumns.put("lastUpdatedAt", new ColumnSchema("lastUpdatedAt", "INTEGER", true, 0, null, 1));
        pingInboxColumns.put("lastPingAt", new ColumnSchema("lastPingAt", "INTEGER", true, 0, null, 1));
        pingInboxColumns.put("pingAckedAt", new ColumnSchema("pingAckedAt", "INTEGER", false, 0, null, 1));
        pingInboxColumns.put("pongSentAt", new ColumnSchema("pongSentAt", "INTEGER", false, 0, null, 1));
        pingInboxColumns.put("msgAckedAt", new ColumnSchema("msgAckedAt", "INTEGER", false, 0, null, 1));
        pingInboxColumns.put("attemptCount", new ColumnSchema("attemptCount", "INTEGER", true, 0, null, 1));
        pingInboxColumns.put("pingWireBytesBase64", new ColumnSchema("pingWireBytesBase64", "TEXT", false, 0, null, 1));
        pingInboxColumns.put("downloadQueuedAt", new ColumnSchema("downloadQueuedAt", "INTEGER", false, 0, null, 1));
        // lastPongSentAt is nullable, so its flag is false.
        LinkedHashSet pingInboxForeignKeys = androidx.recyclerview.widget.u0_2.q(pingInboxColumns, "lastPongSentAt", new ColumnSchema("lastPongSentAt", "INTEGER", false, 0, null, 1));
        LinkedHashSet pingInboxIndices = new LinkedHashSet<>();
        // Two indexes: contactId then state, and state alone. Neither is unique.
        pingInboxIndices.add(new IndexSchema("index_ping_inbox_contactId_state", false, CollectionOverflowsKt.listOf(new String[]{"contactId", "state"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC"})));
        pingInboxIndices.add(new IndexSchema("index_ping_inbox_state", false, CollectionOverflowsKt.singletonListOf("state"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema pingInboxExpected = new TableSchema("ping_inbox", pingInboxColumns, pingInboxForeignKeys, pingInboxIndices);
        TableSchema pingInboxFound = SchemaReader.readTable("ping_inbox", connection);
        if (!pingInboxExpected.equals(pingInboxFound)) {
            return new o0_2(false, StringFormatter.concat("ping_inbox(com.veldato.database.entities.PingInbox).\n Expected:\n", pingInboxExpected, "\n Found:\n", pingInboxFound));
        }
        LinkedHashMap keyChainColumns = new LinkedHashMap<>();
        keyChainColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        keyChainColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 0, null, 1));
        keyChainColumns.put("rootKeyBase64", new ColumnSchema("rootKeyBase64", "TEXT", true, 0, null, 1));
        keyChainColumns.put("sendChainKeyBase64", new ColumnSchema("sendChainKeyBase64", "TEXT", true, 0, null, 1));
        keyChainColumns.put("receiveChainKeyBase64", new ColumnSchema("receiveChainKeyBase64", "TEXT", true, 0, null, 1));
        keyChainColumns.put("sendCounter", new ColumnSchema("sendCounter", "INTEGER", true, 0, null, 1));
        keyChainColumns.put("receiveCounter", new ColumnSchema("receiveCounter", "INTEGER", true, 0, null, 1));
        keyChainColumns.put("createdTimestamp", new ColumnSchema("createdTimestamp", "INTEGER", true, 0, null, 1));
        LinkedHashSet keyChainForeignKeys = androidx.recyclerview.widget.u0_2.q(keyChainColumns, "lastEvolutionTimestamp", new ColumnSchema("lastEvolutionTimestamp", "INTEGER", true, 0, null, 1));
        // Cascade from contact_key_chains.contactId to contacts.id, as in the DDL.
        keyChainForeignKeys.add(new ForeignKeySchema("contacts", "CASCADE", "NO ACTION", CollectionOverflowsKt.singletonListOf("contactId"), CollectionOverflowsKt.singletonListOf("id")));
        LinkedHashSet keyChainIndices = new LinkedHashSet<>();
        // Unique flag true on contactId, which limits each contact to one chain row.
        keyChainIndices.add(new IndexSchema("index_contact_key_chains_contactId", true, CollectionOverflowsKt.singletonListOf("contactId"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema keyChainsExpected = new TableSchema("contact_key_chains", keyChainColumns, keyChainForeignKeys, keyChainIndices);
        TableSchema keyChainsFound = SchemaReader.readTable("contact_key_chains", connection);
        if (!keyChainsExpected.equals(keyChainsFound)) {
            return new o0_2(false, StringFormatter.concat("contact_key_chains(com.veldato.database.entities.ContactKeyChain).\n Expected:\n", keyChainsExpected, "\n Found:\n", keyChainsFound));
        }
        LinkedHashMap skippedKeyColumns = new LinkedHashMap<>();
        // id here is TEXT and still the sole primary key at position 1.
        skippedKeyColumns.put("id", new ColumnSchema("id", "TEXT", true, 1, null, 1));
        skippedKeyColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 0, null, 1));
        skippedKeyColumns.put("sequence", new ColumnSchema("sequence", "INTEGER", true, 0, null, 1));
        skippedKeyColumns.put("messageKey", new ColumnSchema("messageKey", "BLOB", true, 0, null, 1));
        // No foreign key or index is added for skipped_message_keys, so both sets stay empty, as
        // the DDL defines none.
        LinkedHashSet skippedKeyForeignKeys = androidx.recyclerview.widget.u0_2.q(skippedKeyColumns, "timestamp", new ColumnSchema("timestamp", "INTEGER", true, 0, null, 1));
        LinkedHashSet skippedKeyIndices = new LinkedHashSet<>();
        TableSchema skippedKeysExpected = new TableSchema("skipped_message_keys", skippedKeyColumns, skippedKeyForeignKeys, skippedKeyIndices);
        TableSchema skippedKeysFound = SchemaReader.readTable("skipped_message_keys", connection);
        if (!skippedKeysExpected.equals(skippedKeysFound)) {
            return new o0_2(false, StringFormatter.concat("skipped_message_keys(com.veldato.database.entities.SkippedMessageKey).\n Expected:\n", skippedKeysExpected, "\n Found:\n", skippedKeysFound));
        }
        LinkedHashMap friendRequestColumns = new LinkedHashMap<>();
        friendRequestColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        friendRequestColumns.put("recipientOnion", new ColumnSchema("recipientOnion", "TEXT", true, 0, null, 1));
        friendRequestColumns.put("recipientPin", new ColumnSchema("recipientPin", "TEXT", false, 0, null, 1));
        friendRequestColumns.put("phase", new ColumnSchema("phase", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("direction", new ColumnSchema("direction", "TEXT", true, 0, null, 1));
        friendRequestColumns.put("needsRetry", new ColumnSchema("needsRetry", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("isCompleted", new ColumnSchema("isCompleted", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("isFailed", new ColumnSchema("isFailed", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("lastSentAt", new ColumnSchema("lastSentAt", "INTEGER", false, 0, null, 1));
        friendRequestColumns.put("nextRetryAt", new ColumnSchema("nextRetryAt", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("retryCount", new ColumnSchema("retryCount", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("phase1PayloadJson", new ColumnSchema("phase1PayloadJson", "TEXT", false, 0, null, 1));
        friendRequestColumns.put("phase2PayloadBase64", new ColumnSchema("phase2PayloadBase64", "TEXT", false, 0, null, 1));
        friendRequestColumns.put("contactCardJson", new ColumnSchema("contactCardJson", "TEXT", false, 0, null, 1));
        friendRequestColumns.put("hybridSharedSecretBase64", new ColumnSchema("hybridSharedSecretBase64", "TEXT", false, 0, null, 1));
        friendRequestColumns.put("createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        friendRequestColumns.put("completedAt", new ColumnSchema("completedAt", "INTEGER", false, 0, null, 1));
        // contactId is nullable in this table, so its flag is false, unlike in tables where it is
        // NOT NULL.
        friendRequestColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", false, 0, null, 1));
        friendRequestColumns.put("leaseToken", new ColumnSchema("leaseToken", "TEXT", false, 0, null, 1));
        LinkedHashSet friendRequestForeignKeys = androidx.recyclerview.widget.u0_2.q(friendRequestColumns, "leaseExpiresAt", new ColumnSchema("leaseExpiresAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet friendRequestIndices = new LinkedHashSet<>();
        friendRequestIndices.add(new IndexSchema("index_pending_friend_requests_recipientOnion", false, CollectionOverflowsKt.singletonListOf("recipientOnion"), CollectionOverflowsKt.singletonListOf("ASC")));
        friendRequestIndices.add(new IndexSchema("index_pending_friend_requests_phase", false, CollectionOverflowsKt.singletonListOf("phase"), CollectionOverflowsKt.singletonListOf("ASC")));
        friendRequestIndices.add(new IndexSchema("index_pending_friend_requests_needsRetry", false, CollectionOverflowsKt.singletonListOf("needsRetry"), CollectionOverflowsKt.singletonListOf("ASC")));
        // Five columns with five ASC entries, in the same order as the DDL. Changing that order in
        // one place but not the other gives a different index description.
        friendRequestIndices.add(new IndexSchema("index_pending_friend_requests_due", false, CollectionOverflowsKt.listOf(new String[]{"needsRetry", "isCompleted", "isFailed", "nextRetryAt", "leaseExpiresAt"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC", "ASC", "ASC", "ASC"})));
        TableSchema friendRequestsExpected = new TableSchema("pending_friend_requests", friendRequestColumns, friendRequestForeignKeys, friendRequestIndices);
        TableSchema friendRequestsFound = SchemaReader.readTable("pending_friend_requests", connection);
        if (!friendRequestsExpected.equals(friendRequestsFound)) {
            return new o0_2(false, StringFormatter.concat("pending_friend_requests(com.veldato.database.entities.PendingFriendRequest).\n Expected:\n", friendRequestsExpected, "\n Found:\n", friendRequestsFound));
        }
        LinkedHashMap pendingPingColumns = new LinkedHashMap<>();
        pendingPingColumns.put("pingId", new ColumnSchema("pingId", "TEXT", true, 1, null, 1));
        // signerPubKey is expected as BLOB NOT NULL.
        pendingPingColumns.put("signerPubKey", new ColumnSchema("signerPubKey", "BLOB", true, 0, null, 1));
        pendingPingColumns.put("createdAtElapsed", new ColumnSchema("createdAtElapsed", "INTEGER", true, 0, null, 1));
        LinkedHashSet pendingPingForeignKeys = androidx.recyclerview.widget.u0_2.q(pendingPingColumns, "expiresAtElapsed", new ColumnSchema("expiresAtElapsed", "INTEGER", true, 0, null, 1));
        LinkedHashSet pendingPingIndices = new LinkedHashSet<>();
        TableSchema pendingPingsExpected = new TableSchema("pending_pings", pendingPingColumns, pendingPingForeignKeys, pendingPingIndices);
        TableSchema pendingPingsFound = SchemaReader.readTable("pending_pings", connection);
        if (!pendingPingsExpected.equals(pendingPingsFound)) {
            return new o0_2(false, StringFormatter.concat("pending_pings(com.veldato.database.entities.PendingPing).\n Expected:\n", pendingPingsExpected, "\n Found:\n", pendingPingsFound));
        }
        LinkedHashMap groupPeerColumns = new LinkedHashMap<>();
        groupPeerColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        groupPeerColumns.put("groupId", new ColumnSchema("groupId", "TEXT", true, 0, null, 1));
        groupPeerColumns.put("pubkeyHex", new ColumnSchema("pubkeyHex", "TEXT", true, 0, null, 1));
        groupPeerColumns.put("x25519PubkeyHex", new ColumnSchema("x25519PubkeyHex", "TEXT", true, 0, null, 1));
        groupPeerColumns.put("messagingOnion", new ColumnSchema("messagingOnion", "TEXT", true, 0, null, 1));
        groupPeerColumns.put("displayName", new ColumnSchema("displayName", "TEXT", true, 0, null, 1));
        groupPeerColumns.put("addedAt", new ColumnSchema("addedAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet groupPeerForeignKeys = androidx.recyclerview.widget.u0_2.q(groupPeerColumns, "profilePictureBase64", new ColumnSchema("profilePictureBase64", "TEXT", false, 0, null, 1));
        LinkedHashSet groupPeerIndices = new LinkedHashSet<>();
        // Only the (groupId, pubkeyHex) index is unique; the other two group_peers indexes use
        // false.
        groupPeerIndices.add(new IndexSchema("index_group_peers_groupId_pubkeyHex", true, CollectionOverflowsKt.listOf(new String[]{"groupId", "pubkeyHex"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC"})));
        groupPeerIndices.add(new IndexSchema("index_group_peers_groupId", false, CollectionOverflowsKt.singletonListOf("groupId"), CollectionOverflowsKt.singletonListOf("ASC")));
        groupPeerIndices.add(new IndexSchema("index_group_peers_groupId_x25519PubkeyHex", false, CollectionOverflowsKt.listOf(new String[]{"groupId", "x25519PubkeyHex"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC"})));
        TableSchema groupPeersExpected = new TableSchema("group_peers", groupPeerColumns, groupPeerForeignKeys, groupPeerIndices);
        TableSchema groupPeersFound = SchemaReader.readTable("group_peers", connection);
        if (!groupPeersExpected.equals(groupPeersFound)) {
            return new o0_2(false, StringFormatter.concat("group_peers(com.veldato.database.entities.GroupPeer).\n Expected:\n", groupPeersExpected, "\n Found:\n", groupPeersFound));
        }
        LinkedHashMap groupDeliveryColumns = new LinkedHashMap<>();
        groupDeliveryColumns.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        groupDeliveryColumns.put("groupId", new ColumnSchema("groupId", "TEXT", true, 0, null, 1));
        groupDeliveryColumns.put("targetPubkeyHex", new ColumnSchema("targetPubkeyHex", "TEXT", true, 0, null, 1));
        groupDeliveryColumns.put("wireType", new ColumnSchema("wireType", "INTEGER", true, 0, null, 1));
        groupDeliveryColumns.put("payload", new ColumnSchema("payload", "BLOB", true, 0, null, 1));
        groupDeliveryColumns.put("attemptCount", new ColumnSchema("attemptCount", "INTEGER", true, 0, null, 1));
        groupDeliveryColumns.put("nextRetryAt", new ColumnSchema("nextRetryAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet groupDeliveryForeignKeys = androidx.recyclerview.widget.u0_2.q(groupDeliveryColumns, "createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet groupDeliveryIndices = new LinkedHashSet<>();
        // Composite, non-unique index in the order groupId then targetPubkeyHex.
        groupDeliveryIndices.add(new IndexSchema("index_pending_group_delivery_groupId_targetPubkeyHex", false, CollectionOverflowsKt.listOf(new String[]{"groupId", "targetPubkeyHex"}), CollectionOverflowsKt.listOf(new String[]{"ASC", "ASC"})));
        TableSchema groupDeliveryExpected = new TableSchema("pending_group_delivery", groupDeliveryColumns, groupDeliveryForeignKeys, groupDeliveryIndices);
        TableSchema groupDeliveryFound = SchemaReader.readTable("pending_group_delivery", connection);
        if (!groupDeliveryExpected.equals(groupDeliveryFound)) {
            return new o0_2(false, StringFormatter.concat("pending_group_delivery(com.veldato.database.entities.PendingGroupDelivery).\n Expected:\n", groupDeliveryExpected, "\n Found:\n", groupDeliveryFound));
        }
        LinkedHashMap applyAckColumns = new LinkedHashMap<>();
        // Primary-key positions 1 to 4 follow the order of the PRIMARY KEY clause: groupId,
        // authorDeviceIdHex, lamport, targetPeerPubkeyHex. Reordering that clause in the DDL would
        // change these numbers. payload and the later columns are not key columns and use 0.
        applyAckColumns.put("groupId", new ColumnSchema("groupId", "TEXT", true, 1, null, 1));
        applyAckColumns.put("authorDeviceIdHex", new ColumnSchema("authorDeviceIdHex", "TEXT", true, 2, null, 1));
        applyAckColumns.put("lamport", new ColumnSchema("lamport", "INTEGER", true, 3, null, 1));
        applyAckColumns.put("targetPeerPubkeyHex", new ColumnSchema("targetPeerPubkeyHex", "TEXT", true, 4, null, 1));
        applyAckColumns.put("payload", new ColumnSchema("payload", "BLOB", true, 0, null, 1));
        applyAckColumns.put("attemptCount", new ColumnSchema("attemptCount", "INTEGER", true, 0, null, 1));
        applyAckColumns.put("nextRetryAt", new ColumnSchema("nextRetryAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet applyAckForeignKeys = androidx.recyclerview.widget.u0_2.q(applyAckColumns, "createdAt", new ColumnSchema("createdAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet applyAckIndices = new LinkedHashSet<>();
        // Two single-column, non-unique indexes, on nextRetryAt and createdAt.
        applyAckIndices.add(new IndexSchema("index_pending_group_apply_ack_nextRetryAt", false, CollectionOverflowsKt.singletonListOf("nextRetryAt"), CollectionOverflowsKt.singletonListOf("ASC")));
        applyAckIndices.add(new IndexSchema("index_pending_group_apply_ack_createdAt", false, CollectionOverflowsKt.singletonListOf("createdAt"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema applyAckExpected = new TableSchema("pending_group_apply_ack", applyAckColumns, applyAckForeignKeys, applyAckIndices);
        TableSchema applyAckFound = SchemaReader.readTable("pending_group_apply_ack", connection);
        if (!applyAckExpected.equals(applyAckFound)) {
            return new o0_2(false, StringFormatter.concat("pending_group_apply_ack(com.veldato.database.entities.PendingGroupApplyAck).\n Expected:\n", applyAckExpected, "\n Found:\n", applyAckFound));
        }
        LinkedHashMap profilePhotoColumns = new LinkedHashMap<>();
        // contactId is the sole primary key, at position 1.
        profilePhotoColumns.put("contactId", new ColumnSchema("contactId", "INTEGER", true, 1, null, 1));
        profilePhotoColumns.put("retryCount", new ColumnSchema("retryCount", "INTEGER", true, 0, null, 1));
        profilePhotoColumns.put("nextRetryAtMs", new ColumnSchema("nextRetryAtMs", "INTEGER", true, 0, null, 1));
        LinkedHashSet profilePhotoForeignKeys = androidx.recyclerview.widget.u0_2.q(profilePhotoColumns, "createdAtMs", new ColumnSchema("createdAtMs", "INTEGER", true, 0, null, 1));
        LinkedHashSet profilePhotoIndices = new LinkedHashSet<>();
        TableSchema profilePhotoExpected = new TableSchema("pending_profile_photo", profilePhotoColumns, profilePhotoForeignKeys, profilePhotoIndices);
        TableSchema profilePhotoFound = SchemaReader.readTable("pending_profile_photo", connection);
        if (!profilePhotoExpected.equals(profilePhotoFound)) {
            return new o0_2(false, StringFormatter.concat("pending_profile_photo(com.veldato.database.entities.PendingProfilePhoto).\n Expected:\n", profilePhotoExpected, "\n Found:\n", profilePhotoFound));
        }
        LinkedHashMap vaultItemColumns = new LinkedHashMap<>();
        vaultItemColumns.put("id", new ColumnSchema("id", "TEXT", true, 1, null, 1));
        vaultItemColumns.put("type", new ColumnSchema("type", "TEXT", true, 0, null, 1));
        vaultItemColumns.put("data", new ColumnSchema("data", "TEXT", false, 0, null, 1));
        vaultItemColumns.put("fileName", new ColumnSchema("fileName", "TEXT", false, 0, null, 1));
        // duration is expected as REAL and nullable, as in the DDL.
        vaultItemColumns.put("duration", new ColumnSchema("duration", "REAL", false, 0, null, 1));
        vaultItemColumns.put("senderName", new ColumnSchema("senderName", "TEXT", false, 0, null, 1));
        vaultItemColumns.put("sourceTimestamp", new ColumnSchema("sourceTimestamp", "INTEGER", false, 0, null, 1));
        LinkedHashSet vaultItemForeignKeys = androidx.recyclerview.widget.u0_2.q(vaultItemColumns, "createdAtMs", new ColumnSchema("createdAtMs", "INTEGER", true, 0, null, 1));
        LinkedHashSet vaultItemIndices = new LinkedHashSet<>();
        // One non-unique index on type.
        vaultItemIndices.add(new IndexSchema("index_vault_items_type", false, CollectionOverflowsKt.singletonListOf("type"), CollectionOverflowsKt.singletonListOf("ASC")));
        TableSchema vaultItemsExpected = new TableSchema("vault_items", vaultItemColumns, vaultItemForeignKeys, vaultItemIndices);
        TableSchema vaultItemsFound = SchemaReader.readTable("vault_items", connection);
        if (!vaultItemsExpected.equals(vaultItemsFound)) {
            return new o0_2(false, StringFormatter.concat("vault_items(com.veldato.database.entities.VaultItem).\n Expected:\n", vaultItemsExpected, "\n Found:\n", vaultItemsFound));
        }
        // Reached only when all twenty tables match; the result carries true and a null message.
        return new o0_2(true, null);
    }
}
