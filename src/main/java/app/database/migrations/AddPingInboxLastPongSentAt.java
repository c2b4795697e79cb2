/*
 * Adds a nullable INTEGER lastPongSentAt to ping_inbox; the backticks only quote identifiers, and
 * existing rows get NULL.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add lastPongSentAt column to ping_inbox.
 */
public final class AddPingInboxLastPongSentAt extends a_2 {
    public AddPingInboxLastPongSentAt(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE `ping_inbox` ADD COLUMN `lastPongSentAt` INTEGER");
    }
}
