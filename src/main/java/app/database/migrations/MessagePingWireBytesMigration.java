/*
 * Schema step that adds a nullable text column to messages.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class MessagePingWireBytesMigration extends Migration {

    public MessagePingWireBytesMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // There is no default, so every existing message holds NULL here.
        database.execSQL("ALTER TABLE messages ADD COLUMN pingWireBytes TEXT");
    }
}
