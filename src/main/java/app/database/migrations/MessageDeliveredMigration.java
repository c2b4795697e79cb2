/*
 * Schema step that adds a delivered flag to each message row.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class MessageDeliveredMigration extends Migration {

    public MessageDeliveredMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // SQLite needs this default to add a NOT NULL column, so existing messages get 0.
        database.execSQL("ALTER TABLE messages ADD COLUMN messageDelivered INTEGER NOT NULL DEFAULT 0");
    }
}
