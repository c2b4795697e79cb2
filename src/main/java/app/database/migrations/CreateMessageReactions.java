/*
 * Creates message_reactions with a foreign key to contacts and four indexes. The unique index
 * allows only one row per contact, target message and reactor key, so changing an emoji must
 * update that row rather than add another.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create message_reactions table with indexes.
 */
public final class CreateMessageReactions extends a_2 {
    public CreateMessageReactions(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        // Deleting a contacts row cascades to its reactions only while SQLite foreign key
        // enforcement is on.
        db.l(
            "CREATE TABLE IF NOT EXISTS `message_reactions` (\n" +
            "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            "    `contactId` INTEGER NOT NULL,\n" +
            "    `targetMessageId` TEXT NOT NULL,\n" +
            "    `reactorPubKey` TEXT NOT NULL,\n" +
            "    `emoji` TEXT NOT NULL,\n" +
            "    `isRemoved` INTEGER NOT NULL DEFAULT 0,\n" +
            "    `createdAt` INTEGER NOT NULL,\n" +
            "    `updatedAt` INTEGER NOT NULL,\n" +
            "    FOREIGN KEY(`contactId`) REFERENCES `contacts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE\n" +
            ")"
        );
        db.l("CREATE INDEX IF NOT EXISTS `index_message_reactions_contactId` ON `message_reactions` (`contactId`)");
        db.l("CREATE INDEX IF NOT EXISTS `index_message_reactions_targetMessageId` ON `message_reactions` (`targetMessageId`)");
        db.l("CREATE INDEX IF NOT EXISTS `index_message_reactions_contactId_targetMessageId` ON `message_reactions` (`contactId`, `targetMessageId`)");
        // Example: a second insert with the same contactId, targetMessageId and reactorPubKey but
        // a different emoji violates this index.
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_reactions_contactId_targetMessageId_reactorPubKey` ON `message_reactions` (`contactId`, `targetMessageId`, `reactorPubKey`)");
    }
}
