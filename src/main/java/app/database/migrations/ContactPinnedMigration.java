/*
 * Schema step that adds a pinned flag to each contact row between the given versions.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class ContactPinnedMigration extends Migration {

    public ContactPinnedMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // The NOT NULL column needs a default, so existing contacts start unpinned at 0.
        database.execSQL("ALTER TABLE contacts ADD COLUMN isPinned INTEGER NOT NULL DEFAULT 0");
    }
}
