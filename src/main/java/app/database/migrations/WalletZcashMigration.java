/*
 * Schema step that adds a nullable text column to the wallets table.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class WalletZcashMigration extends Migration {

    public WalletZcashMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // With no default, existing wallets hold NULL here.
        database.execSQL("ALTER TABLE wallets ADD COLUMN zcashAddress TEXT");
    }
}
