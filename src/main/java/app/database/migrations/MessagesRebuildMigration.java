/*
 * Rebuilds the messages table. It creates messages_new with the target schema, copies every row
 * across, drops the old table, renames the new one into its place and recreates four indexes. In
 * the new table, contactId references contacts(id) with ON DELETE CASCADE, so after the swap,
 * deleting a contact removes its messages. Foreign key enforcement is off during the swap and
 * turned back on at the end.
 */
package app.database.migrations;

public final class MessagesRebuildMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        // Throws NullPointerException for a null db before any statement is run.
        db.getClass();

        // With enforcement off, dropping messages and renaming messages_new do not fire foreign
        // key actions or checks partway through the swap.
        db.l("PRAGMA foreign_keys=OFF");
        db.l("CREATE TABLE IF NOT EXISTS `messages_new` (\n" +
                "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    `contactId` INTEGER NOT NULL,\n" +
                "    `messageId` TEXT NOT NULL,\n" +
                "    `encryptedContent` TEXT NOT NULL,\n" +
                "    `isSentByMe` INTEGER NOT NULL,\n" +
                "    `timestamp` INTEGER NOT NULL,\n" +
                "    `status` INTEGER NOT NULL DEFAULT 0,\n" +
                "    `signatureBase64` TEXT NOT NULL,\n" +
                "    `nonceBase64` TEXT NOT NULL,\n" +
                "    `messageNonce` INTEGER NOT NULL,\n" +
                "    `messageType` TEXT NOT NULL DEFAULT 'TEXT',\n" +
                "    `voiceDuration` INTEGER,\n" +
                "    `voiceFilePath` TEXT,\n" +
                "    `attachmentType` TEXT,\n" +
                "    `attachmentData` TEXT,\n" +
                "    `isRead` INTEGER NOT NULL DEFAULT 0,\n" +
                "    `selfDestructAt` INTEGER,\n" +
                "    `requiresReadReceipt` INTEGER NOT NULL DEFAULT 1,\n" +
                "    `pingId` TEXT,\n" +
                "    `pingTimestamp` INTEGER,\n" +
                "    `encryptedPayload` TEXT,\n" +
                "    `retryCount` INTEGER NOT NULL DEFAULT 0,\n" +
                "    `lastRetryTimestamp` INTEGER,\n" +
                "    `nextRetryAtMs` INTEGER,\n" +
                "    `lastError` TEXT,\n" +
                "    `pingDelivered` INTEGER NOT NULL DEFAULT 0,\n" +
                "    `messageDelivered` INTEGER NOT NULL DEFAULT 0,\n" +
                "    `tapDelivered` INTEGER NOT NULL DEFAULT 0,\n" +
                "    `pongDelivered` INTEGER,\n" +
                "    `pingWireBytes` TEXT,\n" +
                "    `paymentQuoteJson` TEXT,\n" +
                "    `paymentStatus` TEXT,\n" +
                "    `txSignature` TEXT,\n" +
                "    `paymentToken` TEXT,\n" +
                "    `paymentAmount` INTEGER,\n" +
                "    `correlationId` TEXT,\n" +
                "    `isPinned` INTEGER NOT NULL DEFAULT 0,\n" +
                "    FOREIGN KEY(`contactId`) REFERENCES `contacts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                ")");

        // The two column lists are matched by position, so they must stay in the same order. Every
        // listed column must exist in the old messages table or the statement fails, and copying
        // id keeps existing row ids. A NULL in an old row for a NOT NULL column such as
        // messageNonce makes the insert fail, because an explicit NULL does not take the column
        // default.
        db.l("INSERT INTO `messages_new` (\n" +
                "    `id`, `contactId`, `messageId`, `encryptedContent`, `isSentByMe`,\n" +
                "    `timestamp`, `status`, `signatureBase64`, `nonceBase64`, `messageNonce`,\n" +
                "    `messageType`, `voiceDuration`, `voiceFilePath`, `attachmentType`, `attachmentData`,\n" +
                "    `isRead`, `selfDestructAt`, `requiresReadReceipt`, `pingId`, `pingTimestamp`,\n" +
                "    `encryptedPayload`, `retryCount`, `lastRetryTimestamp`, `nextRetryAtMs`, `lastError`,\n" +
                "    `pingDelivered`, `messageDelivered`, `tapDelivered`, `pongDelivered`, `pingWireBytes`,\n" +
                "    `paymentQuoteJson`, `paymentStatus`, `txSignature`, `paymentToken`, `paymentAmount`,\n" +
                "    `correlationId`, `isPinned`\n" +
                ")\n" +
                "SELECT\n" +
                "    `id`, `contactId`, `messageId`, `encryptedContent`, `isSentByMe`,\n" +
                "    `timestamp`, `status`, `signatureBase64`, `nonceBase64`, `messageNonce`,\n" +
                "    `messageType`, `voiceDuration`, `voiceFilePath`, `attachmentType`, `attachmentData`,\n" +
                "    `isRead`, `selfDestructAt`, `requiresReadReceipt`, `pingId`, `pingTimestamp`,\n" +
                "    `encryptedPayload`, `retryCount`, `lastRetryTimestamp`, `nextRetryAtMs`, `lastError`,\n" +
                "    `pingDelivered`, `messageDelivered`, `tapDelivered`, `pongDelivered`, `pingWireBytes`,\n" +
                "    `paymentQuoteJson`, `paymentStatus`, `txSignature`, `paymentToken`, `paymentAmount`,\n" +
                "    `correlationId`, `isPinned`\n" +
                "FROM `messages`");

        // Dropping the old table also drops its indexes and frees the name messages for the rename
        // that follows.
        db.l("DROP TABLE `messages`");
        db.l("ALTER TABLE `messages_new` RENAME TO `messages`");

        // The unique indexes are built after the copy, so duplicate messageId values among the
        // copied rows make index creation fail; many rows may still have a NULL pingId, since
        // SQLite unique indexes allow repeated NULLs.
        db.l("CREATE INDEX IF NOT EXISTS `index_messages_contactId` ON `messages` (`contactId`)");
        db.l("CREATE INDEX IF NOT EXISTS `index_messages_timestamp` ON `messages` (`timestamp`)");
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_messageId` ON `messages` (`messageId`)");
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_pingId` ON `messages` (`pingId`)");
        // Restores enforcement for later work on this connection.
        db.l("PRAGMA foreign_keys=ON");
    }

    public MessagesRebuildMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
