/*
 * Adds two nullable columns to messages, the INTEGER nextRetryAtMs and the TEXT lastError, so
 * every message stored earlier has NULL in both.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add retry scheduling/error fields to messages.
 */
public final class AddMessageRetryFields extends a_2 {
    public AddMessageRetryFields(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN nextRetryAtMs INTEGER");
        db.l("ALTER TABLE messages ADD COLUMN lastError TEXT");
    }
}
