/*
 * Creates pending_pings keyed by the text pingId, so a second row with the same pingId is
 * rejected; signerPubKey holds raw bytes as a BLOB, and both elapsed-time columns are required.
 */
package app.database.migrations;

public final class PendingPingsMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("CREATE TABLE IF NOT EXISTS pending_pings (\n" +
                "    pingId TEXT NOT NULL PRIMARY KEY,\n" +
                "    signerPubKey BLOB NOT NULL,\n" +
                "    createdAtElapsed INTEGER NOT NULL,\n" +
                "    expiresAtElapsed INTEGER NOT NULL\n" +
                ")");
    }

    public PendingPingsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
