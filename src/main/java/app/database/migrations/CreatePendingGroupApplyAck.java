/*
 * Creates pending_group_apply_ack plus indexes on nextRetryAt and createdAt, each statement
 * guarded by IF NOT EXISTS.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create pending_group_apply_ack table.
 */
public final class CreatePendingGroupApplyAck extends a_2 {
    public CreatePendingGroupApplyAck(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        // The composite primary key allows one row per group, author device, lamport and target
        // peer, so inserting the same combination again fails without a conflict clause;
        // nextRetryAt and createdAt have no default.
        db.l("CREATE TABLE IF NOT EXISTS pending_group_apply_ack (groupId TEXT NOT NULL, authorDeviceIdHex TEXT NOT NULL, lamport INTEGER NOT NULL, targetPeerPubkeyHex TEXT NOT NULL, payload BLOB NOT NULL, attemptCount INTEGER NOT NULL DEFAULT 0, nextRetryAt INTEGER NOT NULL, createdAt INTEGER NOT NULL, PRIMARY KEY(groupId, authorDeviceIdHex, lamport, targetPeerPubkeyHex))");
        db.l("CREATE INDEX IF NOT EXISTS index_pending_group_apply_ack_nextRetryAt ON pending_group_apply_ack(nextRetryAt)");
        db.l("CREATE INDEX IF NOT EXISTS index_pending_group_apply_ack_createdAt ON pending_group_apply_ack(createdAt)");
    }
}
