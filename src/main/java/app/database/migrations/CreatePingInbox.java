/*
 * Creates ping_inbox keyed by the TEXT pingId, so there is one row per ping id, with attemptCount
 * starting at 1. pingAckedAt, pongSentAt and msgAckedAt are nullable; contactId, state and the
 * other three timestamps must be supplied on insert.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create ping_inbox table.
 */
public final class CreatePingInbox extends a_2 {
    public CreatePingInbox(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l(
                "CREATE TABLE IF NOT EXISTS ping_inbox (\n" +
                "    pingId TEXT PRIMARY KEY NOT NULL,\n" +
                "    contactId INTEGER NOT NULL,\n" +
                "    state INTEGER NOT NULL,\n" +
                "    firstSeenAt INTEGER NOT NULL,\n" +
                "    lastUpdatedAt INTEGER NOT NULL,\n" +
                "    lastPingAt INTEGER NOT NULL,\n" +
                "    pingAckedAt INTEGER,\n" +
                "    pongSentAt INTEGER,\n" +
                "    msgAckedAt INTEGER,\n" +
                "    attemptCount INTEGER NOT NULL DEFAULT 1\n" +
                ")"
        );

        // Lookups by contactId alone or by contactId plus state can use this index; lookups by
        // state alone use the next one.
        db.l("CREATE INDEX IF NOT EXISTS index_ping_inbox_contactId_state ON ping_inbox(contactId, state)");
        db.l("CREATE INDEX IF NOT EXISTS index_ping_inbox_state ON ping_inbox(state)");
    }
}
