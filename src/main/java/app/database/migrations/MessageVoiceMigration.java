/*
 * Schema step that adds a message type plus two voice fields to messages.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class MessageVoiceMigration extends Migration {

    public MessageVoiceMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // Existing rows become 'TEXT' messages, while voiceDuration and voiceFilePath are nullable
        // and stay NULL for them.
        database.execSQL("ALTER TABLE messages ADD COLUMN messageType TEXT NOT NULL DEFAULT 'TEXT'");
        database.execSQL("ALTER TABLE messages ADD COLUMN voiceDuration INTEGER");
        database.execSQL("ALTER TABLE messages ADD COLUMN voiceFilePath TEXT");
    }
}
