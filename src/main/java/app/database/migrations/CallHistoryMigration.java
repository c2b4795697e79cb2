/*
 * Creates the call_history table, one row per call under an autoincrement id, plus indexes on
 * timestamp and contactId; every statement uses IF NOT EXISTS, so running it again leaves existing
 * objects as they are.
 */
package app.database.migrations;

public final class CallHistoryMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        // duration defaults to 0 and missedReason is the only nullable column; no foreign key ties
        // contactId to contacts, so these rows stay when a contact is deleted.
        db.l("CREATE TABLE IF NOT EXISTS call_history (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    contactId INTEGER NOT NULL,\n" +
                "    contactName TEXT NOT NULL,\n" +
                "    callId TEXT NOT NULL,\n" +
                "    timestamp INTEGER NOT NULL,\n" +
                "    type TEXT NOT NULL,\n" +
                "    duration INTEGER NOT NULL DEFAULT 0,\n" +
                "    missedReason TEXT\n" +
                ")");
        db.l("CREATE INDEX IF NOT EXISTS index_call_history_timestamp ON call_history(timestamp)");
        db.l("CREATE INDEX IF NOT EXISTS index_call_history_contactId ON call_history(contactId)");
    }

    public CallHistoryMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
