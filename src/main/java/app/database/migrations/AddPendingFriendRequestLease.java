/*
 * Adds two lease columns to pending_friend_requests, a nullable TEXT token and an expiry
 * defaulting to 0, then a composite index.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add lease columns and a due-entry index to pending_friend_requests.
 */
public final class AddPendingFriendRequestLease extends a_2 {
    public AddPendingFriendRequestLease(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE pending_friend_requests ADD COLUMN leaseToken TEXT");
        db.l("ALTER TABLE pending_friend_requests ADD COLUMN leaseExpiresAt INTEGER NOT NULL DEFAULT 0");
        // The ALTER statements must run first, because this index includes leaseExpiresAt, which
        // exists only after them.
        db.l(
            "CREATE INDEX IF NOT EXISTS index_pending_friend_requests_due " +
            "ON pending_friend_requests(needsRetry, isCompleted, isFailed, nextRetryAt, leaseExpiresAt)"
        );
    }
}
