/*
 * Schema step that adds a nullable integer column to the ping_inbox table.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class PingInboxDownloadQueueMigration extends Migration {

    public PingInboxDownloadQueueMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // Existing rows hold NULL, and the column is not constrained to be set.
        database.execSQL("ALTER TABLE ping_inbox ADD COLUMN downloadQueuedAt INTEGER");
    }
}
