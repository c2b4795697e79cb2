/*
 * Creates pending_friend_requests, a row per request with recipient, phase, direction, retry state
 * and stored payloads, plus three single-column indexes. needsRetry, isCompleted, isFailed,
 * nextRetryAt and retryCount start at 0 unless the insert sets them. contactId has no foreign key,
 * so the database never checks it against contacts.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create pending_friend_requests table.
 */
public final class CreatePendingFriendRequests extends a_2 {
    public CreatePendingFriendRequests(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        // recipientPin, lastSentAt, completedAt, contactId and the four payload, card and secret
        // columns are nullable, so an insert may omit them; recipientOnion, phase, direction and
        // createdAt have no default and must be given.
        db.l(
            "CREATE TABLE IF NOT EXISTS pending_friend_requests (\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            "    recipientOnion TEXT NOT NULL,\n" +
            "    recipientPin TEXT,\n" +
            "    phase INTEGER NOT NULL,\n" +
            "    direction TEXT NOT NULL,\n" +
            "    needsRetry INTEGER NOT NULL DEFAULT 0,\n" +
            "    isCompleted INTEGER NOT NULL DEFAULT 0,\n" +
            "    isFailed INTEGER NOT NULL DEFAULT 0,\n" +
            "    lastSentAt INTEGER,\n" +
            "    nextRetryAt INTEGER NOT NULL DEFAULT 0,\n" +
            "    retryCount INTEGER NOT NULL DEFAULT 0,\n" +
            "    phase1PayloadJson TEXT,\n" +
            "    phase2PayloadBase64 TEXT,\n" +
            "    contactCardJson TEXT,\n" +
            "    hybridSharedSecretBase64 TEXT,\n" +
            "    createdAt INTEGER NOT NULL,\n" +
            "    completedAt INTEGER,\n" +
            "    contactId INTEGER\n" +
            ")"
        );
        db.l("CREATE INDEX IF NOT EXISTS index_pending_friend_requests_recipientOnion ON pending_friend_requests(recipientOnion)");
        db.l("CREATE INDEX IF NOT EXISTS index_pending_friend_requests_phase ON pending_friend_requests(phase)");
        db.l("CREATE INDEX IF NOT EXISTS index_pending_friend_requests_needsRetry ON pending_friend_requests(needsRetry)");
    }
}
