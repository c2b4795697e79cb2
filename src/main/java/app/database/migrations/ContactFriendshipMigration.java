package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class ContactFriendshipMigration extends Migration {

    public ContactFriendshipMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // Every existing contact gets 'PENDING_SENT', whatever its real state was.
        database.execSQL("ALTER TABLE contacts ADD COLUMN friendshipStatus TEXT NOT NULL DEFAULT 'PENDING_SENT'");
    }
}
