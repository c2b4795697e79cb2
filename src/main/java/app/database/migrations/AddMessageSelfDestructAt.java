/*
 * Adds nullable INTEGER selfDestructAt and NOT NULL INTEGER requiresReadReceipt to messages.
 * Existing rows get NULL for the first and 1, not 0, for the second.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add selfDestructAt and requiresReadReceipt fields to messages.
 */
public final class AddMessageSelfDestructAt extends a_2 {
    public AddMessageSelfDestructAt(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN selfDestructAt INTEGER");
        db.l("ALTER TABLE messages ADD COLUMN requiresReadReceipt INTEGER NOT NULL DEFAULT 1");
    }
}
