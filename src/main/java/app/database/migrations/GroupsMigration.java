/*
 * Creates the three group tables in dependency order: first groups, then group_members and
 * group_messages, which both reference groups(groupId) and contacts(id) with ON DELETE CASCADE.
 * With foreign key enforcement on, deleting a group removes its members and messages, and deleting
 * a contact removes its memberships and the messages it sent. Every statement uses IF NOT EXISTS.
 */
package app.database.migrations;

public final class GroupsMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        // Throws NullPointerException for a null db before any statement is run.
        db.getClass();
        // isAdmin defaults to 1 here but to 0 in group_members; isMuted starts at 0, and groupIcon
        // and description may be NULL.
        db.l("CREATE TABLE IF NOT EXISTS groups (\n" +
                "    groupId TEXT PRIMARY KEY NOT NULL,\n" +
                "    name TEXT NOT NULL,\n" +
                "    encryptedGroupKeyBase64 TEXT NOT NULL,\n" +
                "    groupPin TEXT NOT NULL,\n" +
                "    groupIcon TEXT,\n" +
                "    createdAt INTEGER NOT NULL,\n" +
                "    lastActivityTimestamp INTEGER NOT NULL,\n" +
                "    isAdmin INTEGER NOT NULL DEFAULT 1,\n" +
                "    isMuted INTEGER NOT NULL DEFAULT 0,\n" +
                "    description TEXT\n" +
                ")");
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_groups_groupId ON groups(groupId)");

        db.l("CREATE TABLE IF NOT EXISTS group_members (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    groupId TEXT NOT NULL,\n" +
                "    contactId INTEGER NOT NULL,\n" +
                "    isAdmin INTEGER NOT NULL DEFAULT 0,\n" +
                "    addedAt INTEGER NOT NULL,\n" +
                "    addedBy INTEGER,\n" +
                "    FOREIGN KEY(groupId) REFERENCES groups(groupId) ON DELETE CASCADE,\n" +
                "    FOREIGN KEY(contactId) REFERENCES contacts(id) ON DELETE CASCADE\n" +
                ")");
        db.l("CREATE INDEX IF NOT EXISTS index_group_members_groupId ON group_members(groupId)");
        db.l("CREATE INDEX IF NOT EXISTS index_group_members_contactId ON group_members(contactId)");
        // Makes (groupId, contactId) unique, so a contact appears at most once per group and a
        // duplicate insert fails.
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_group_members_groupId_contactId ON group_members(groupId, contactId)");

        // senderContactId is nullable, and a row with a NULL sender is not touched when contacts
        // are deleted; messageType defaults to 'TEXT'.
        db.l("CREATE TABLE IF NOT EXISTS group_messages (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    groupId TEXT NOT NULL,\n" +
                "    senderContactId INTEGER,\n" +
                "    senderName TEXT NOT NULL,\n" +
                "    messageId TEXT NOT NULL,\n" +
                "    encryptedContent TEXT NOT NULL,\n" +
                "    isSentByMe INTEGER NOT NULL,\n" +
                "    timestamp INTEGER NOT NULL,\n" +
                "    status INTEGER NOT NULL DEFAULT 0,\n" +
                "    signatureBase64 TEXT NOT NULL,\n" +
                "    nonceBase64 TEXT NOT NULL,\n" +
                "    messageType TEXT NOT NULL DEFAULT 'TEXT',\n" +
                "    voiceDuration INTEGER,\n" +
                "    voiceFilePath TEXT,\n" +
                "    attachmentType TEXT,\n" +
                "    encryptedAttachment TEXT,\n" +
                "    selfDestructSeconds INTEGER,\n" +
                "    FOREIGN KEY(groupId) REFERENCES groups(groupId) ON DELETE CASCADE,\n" +
                "    FOREIGN KEY(senderContactId) REFERENCES contacts(id) ON DELETE CASCADE\n" +
                ")");
        db.l("CREATE INDEX IF NOT EXISTS index_group_messages_groupId ON group_messages(groupId)");
        db.l("CREATE INDEX IF NOT EXISTS index_group_messages_senderContactId ON group_messages(senderContactId)");
        db.l("CREATE INDEX IF NOT EXISTS index_group_messages_timestamp ON group_messages(timestamp)");
        // messageId must be unique across all groups, not just within one group.
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_group_messages_messageId ON group_messages(messageId)");
    }

    public GroupsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
