/*
 * Schema step that adds a blocked flag to each contact row when moving between the given versions.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class ContactBlockedMigration extends Migration {

    public ContactBlockedMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // SQLite needs a default to add a NOT NULL column, so existing contacts get 0.
        database.execSQL("ALTER TABLE contacts ADD COLUMN isBlocked INTEGER NOT NULL DEFAULT 0");
    }
}
