/*
 * Creates skipped_message_keys, rows keyed by a TEXT id that hold a contactId, a sequence number,
 * a BLOB messageKey and a timestamp, with two indexes.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create skipped_message_keys table.
 */
public final class CreateSkippedMessageKeys extends a_2 {
    public CreateSkippedMessageKeys(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("CREATE TABLE IF NOT EXISTS skipped_message_keys (\n" +
                "    id TEXT PRIMARY KEY NOT NULL,\n" +
                "    contactId INTEGER NOT NULL,\n" +
                "    sequence INTEGER NOT NULL,\n" +
                "    messageKey BLOB NOT NULL,\n" +
                "    timestamp INTEGER NOT NULL\n" +
                ")");
        // Serves lookups by contact and sequence; the timestamp index below serves range scans by
        // age.
        db.l("CREATE INDEX IF NOT EXISTS index_skipped_message_keys_contactId_sequence\n" +
                "ON skipped_message_keys(contactId, sequence)");
        db.l("CREATE INDEX IF NOT EXISTS index_skipped_message_keys_timestamp\n" +
                "ON skipped_message_keys(timestamp)");
    }
}
