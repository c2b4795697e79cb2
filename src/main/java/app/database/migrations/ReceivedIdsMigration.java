/*
 * Creates a received_ids table that records each received id with its type, time and processed
 * flag.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class ReceivedIdsMigration extends Migration {

    public ReceivedIdsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // AUTOINCREMENT gives each row a new id, and processed defaults to 0 when an insert leaves
        // it out.
        database.execSQL("CREATE TABLE IF NOT EXISTS received_ids (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    receivedId TEXT NOT NULL,\n" +
                "    idType TEXT NOT NULL,\n" +
                "    receivedTimestamp INTEGER NOT NULL,\n" +
                "    processed INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        // The unique index covers receivedId alone, so the same receivedId cannot be stored twice
        // even under a different idType.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_received_ids_receivedId " +
                "ON received_ids(receivedId)");
    }
}
