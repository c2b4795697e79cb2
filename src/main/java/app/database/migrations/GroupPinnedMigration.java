/*
 * Schema step that adds a pinned flag to each group row.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class GroupPinnedMigration extends Migration {

    public GroupPinnedMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // The default lets SQLite add the NOT NULL column, so existing groups start unpinned at 0.
        database.execSQL("ALTER TABLE groups ADD COLUMN isPinned INTEGER NOT NULL DEFAULT 0");
    }
}
