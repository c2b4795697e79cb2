package app.database.migrations;

import d4.a_2;

/**
 * Rebuild the wallets table with only the Solana wallet columns.
 */
public final class RebuildWalletsTable extends a_2 {
    public RebuildWalletsTable(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        // Normalize local records for unsupported token labels.
        db.l("UPDATE messages SET paymentToken = 'UNSUPPORTED' WHERE UPPER(paymentToken) = 'ZEC'");

        // The copy, drop and rename rebuild keeps only the listed columns; data in any other
        // wallet columns is lost.
        db.l("CREATE TABLE IF NOT EXISTS wallets_v57 (walletId TEXT NOT NULL, name TEXT NOT NULL, solanaAddress TEXT NOT NULL, isMainWallet INTEGER NOT NULL, createdAt INTEGER NOT NULL, lastUsedAt INTEGER NOT NULL, PRIMARY KEY(walletId))");
        db.l("INSERT INTO wallets_v57 (walletId, name, solanaAddress, isMainWallet, createdAt, lastUsedAt) SELECT walletId, name, solanaAddress, isMainWallet, createdAt, lastUsedAt FROM wallets");
        // Must come after the copy, and must precede the rename, which needs the name free.
        db.l("DROP TABLE wallets");
        db.l("ALTER TABLE wallets_v57 RENAME TO wallets");

        // The version 57 schema has no indices on these tables; earlier steps made them, and the
        // schema check refuses a database that holds them.
        for (String index : new String[]{"index_call_history_timestamp", "index_call_history_contactId",
                "index_call_quality_logs_timestamp", "index_skipped_message_keys_contactId_sequence",
                "index_skipped_message_keys_timestamp"}) {
            db.l("DROP INDEX IF EXISTS " + index);
        }
    }
}
