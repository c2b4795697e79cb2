/*
 * Adds four Zcash columns to wallets. zcashUnifiedAddress and zcashBirthdayHeight are nullable and
 * start as NULL; zcashAccountIndex and isActiveZcash are NOT NULL and start at 0 for every
 * existing wallet.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add Zcash wallet metadata fields.
 */
public final class AddWalletZcashFields extends a_2 {
    public AddWalletZcashFields(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE wallets ADD COLUMN zcashUnifiedAddress TEXT");
        db.l("ALTER TABLE wallets ADD COLUMN zcashAccountIndex INTEGER NOT NULL DEFAULT 0");
        db.l("ALTER TABLE wallets ADD COLUMN zcashBirthdayHeight INTEGER");
        db.l("ALTER TABLE wallets ADD COLUMN isActiveZcash INTEGER NOT NULL DEFAULT 0");
    }
}
