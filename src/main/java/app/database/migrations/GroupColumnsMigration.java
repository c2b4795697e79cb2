/*
 * Schema step that adds three columns to the groups table in one migration.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class GroupColumnsMigration extends Migration {

    public GroupColumnsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // Existing groups start with memberCount 0 and isPendingInvite 0, which SQLite's NOT NULL
        // rule requires.
        database.execSQL("ALTER TABLE groups ADD COLUMN memberCount INTEGER NOT NULL DEFAULT 0");
        // This column has no default and allows NULL, so existing rows hold NULL.
        database.execSQL("ALTER TABLE groups ADD COLUMN lastMessagePreview TEXT");
        database.execSQL("ALTER TABLE groups ADD COLUMN isPendingInvite INTEGER NOT NULL DEFAULT 0");
    }
}
