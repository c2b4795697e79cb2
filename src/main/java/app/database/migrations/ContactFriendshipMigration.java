package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class ContactFriendshipMigration extends Migration {

    public ContactFriendshipMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // The contacts held before this version are established friends, so they start 'CONFIRMED'.
        database.execSQL("ALTER TABLE contacts ADD COLUMN friendshipStatus TEXT NOT NULL DEFAULT 'CONFIRMED'");
    }
}
