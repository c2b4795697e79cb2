/*
 * Creates group_peers, which holds one row per public key per group, with indexes for lookups by
 * group and by group plus X25519 key. It also creates pending_group_delivery, which queues
 * payloads per group and target with retry counters. Neither table declares a foreign key.
 */
package app.database.migrations;

public final class GroupPeersMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();

        db.l("CREATE TABLE IF NOT EXISTS group_peers (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    groupId TEXT NOT NULL,\n" +
                "    pubkeyHex TEXT NOT NULL,\n" +
                "    x25519PubkeyHex TEXT NOT NULL,\n" +
                "    messagingOnion TEXT NOT NULL,\n" +
                "    displayName TEXT NOT NULL,\n" +
                "    addedAt INTEGER NOT NULL\n" +
                ")");
        // The unique pair rejects a second row with the same groupId and pubkeyHex.
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_group_peers_groupId_pubkeyHex ON group_peers(groupId, pubkeyHex)");
        db.l("CREATE INDEX IF NOT EXISTS index_group_peers_groupId ON group_peers(groupId)");
        db.l("CREATE INDEX IF NOT EXISTS index_group_peers_groupId_x25519PubkeyHex ON group_peers(groupId, x25519PubkeyHex)");

        // attemptCount and nextRetryAt default to 0, so an insert that omits them gives a row with
        // zero attempts and a retry time of 0.
        db.l("CREATE TABLE IF NOT EXISTS pending_group_delivery (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "    groupId TEXT NOT NULL,\n" +
                "    targetPubkeyHex TEXT NOT NULL,\n" +
                "    wireType INTEGER NOT NULL,\n" +
                "    payload BLOB NOT NULL,\n" +
                "    attemptCount INTEGER NOT NULL DEFAULT 0,\n" +
                "    nextRetryAt INTEGER NOT NULL DEFAULT 0,\n" +
                "    createdAt INTEGER NOT NULL\n" +
                ")");
        // One composite index serves lookups by groupId alone and by groupId plus targetPubkeyHex.
        db.l("CREATE INDEX IF NOT EXISTS index_pending_group_delivery_groupId_targetPubkeyHex ON pending_group_delivery(groupId, targetPubkeyHex)");
    }

    public GroupPeersMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
