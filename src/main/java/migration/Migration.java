package migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import sqlite.Database;

/** Room's Migration under its renamed name, taking the renamed database type. */
public abstract class Migration extends androidx.room.migration.Migration {
    public Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    public abstract void migrate(Database database);

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        migrate(new Database(db));
    }
}
