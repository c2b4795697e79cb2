/*
 * Creates vault_items keyed by a TEXT id, with an index on type; only id, type and createdAtMs are
 * NOT NULL, so every other column may be left out on insert.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create vault_items table.
 */
public final class CreateVaultItems extends a_2 {
    public CreateVaultItems(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("CREATE TABLE IF NOT EXISTS vault_items (id TEXT NOT NULL PRIMARY KEY, type TEXT NOT NULL, data TEXT, fileName TEXT, duration REAL, senderName TEXT, sourceTimestamp INTEGER, createdAtMs INTEGER NOT NULL)");
        db.l("CREATE INDEX IF NOT EXISTS index_vault_items_type ON vault_items(type)");
    }
}
