/*
 * Schema step that adds a nullable text column to the ping_inbox table.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class PingInboxBase64Migration extends Migration {

    public PingInboxBase64Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // With no default, existing ping_inbox rows hold NULL here.
        database.execSQL("ALTER TABLE ping_inbox ADD COLUMN pingWireBytesBase64 TEXT");
    }
}
