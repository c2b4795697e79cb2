/*
 * Creates wallets keyed by walletId; all six columns are NOT NULL without defaults, so each insert
 * must supply every value. IF NOT EXISTS leaves a wallets table that is already present untouched,
 * whatever its columns.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create wallets table.
 */
public final class CreateWallets extends a_2 {
    public CreateWallets(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("CREATE TABLE IF NOT EXISTS wallets (\n" +
                "    walletId TEXT PRIMARY KEY NOT NULL,\n" +
                "    name TEXT NOT NULL,\n" +
                "    solanaAddress TEXT NOT NULL,\n" +
                "    isMainWallet INTEGER NOT NULL,\n" +
                "    createdAt INTEGER NOT NULL,\n" +
                "    lastUsedAt INTEGER NOT NULL\n" +
                ")");
    }
}
