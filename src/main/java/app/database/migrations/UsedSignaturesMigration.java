/*
 * Creates used_signatures, which records signature, quoteId, token, amount and usedAt for each row
 * under an autoincrement id.
 */
package app.database.migrations;

public final class UsedSignaturesMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("CREATE TABLE IF NOT EXISTS used_signatures (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    signature TEXT NOT NULL,\n" +
                "    quoteId TEXT NOT NULL,\n" +
                "    token TEXT NOT NULL,\n" +
                "    amount INTEGER NOT NULL,\n" +
                "    usedAt INTEGER NOT NULL\n" +
                ")");
        // The unique index lets each signature appear only once, so inserting one that is already
        // present fails.
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_used_signatures_signature ON used_signatures(signature)");
    }

    public UsedSignaturesMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
