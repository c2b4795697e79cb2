/*
 * Schema step that adds two delivery flags, tap and pong, to the messages table.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class MessageTapPongMigration extends Migration {

    public MessageTapPongMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // Each NOT NULL column needs its own default, so existing messages get 0 in both.
        database.execSQL("ALTER TABLE messages ADD COLUMN tapDelivered INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE messages ADD COLUMN pongDelivered INTEGER NOT NULL DEFAULT 0");
    }
}
