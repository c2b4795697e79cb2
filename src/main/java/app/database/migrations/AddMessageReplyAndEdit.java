/*
 * Adds replyToMessageId as nullable TEXT and isEdited as a NOT NULL INTEGER to messages; existing
 * rows get NULL and 0 respectively.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add reply/edit fields to messages.
 */
public final class AddMessageReplyAndEdit extends a_2 {
    public AddMessageReplyAndEdit(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN replyToMessageId TEXT");
        db.l("ALTER TABLE messages ADD COLUMN isEdited INTEGER NOT NULL DEFAULT 0");
    }
}
