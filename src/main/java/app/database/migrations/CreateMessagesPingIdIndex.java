/*
 * Unique index on messages.pingId: SQLite treats NULLs as distinct, so any number of rows may hold
 * NULL, yet duplicate non-null values fail.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Ensure messages.pingId is uniquely indexed.
 */
public final class CreateMessagesPingIdIndex extends a_2 {
    public CreateMessagesPingIdIndex(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_messages_pingId ON messages(pingId)");
    }
}
