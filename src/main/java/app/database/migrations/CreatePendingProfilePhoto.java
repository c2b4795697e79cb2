/*
 * Creates pending_profile_photo keyed by contactId, so each contact has at most one row;
 * nextRetryAtMs and createdAtMs lack defaults and must be given on insert.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create pending_profile_photo table.
 */
public final class CreatePendingProfilePhoto extends a_2 {
    public CreatePendingProfilePhoto(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("CREATE TABLE IF NOT EXISTS pending_profile_photo (contactId INTEGER NOT NULL PRIMARY KEY, retryCount INTEGER NOT NULL DEFAULT 0, nextRetryAtMs INTEGER NOT NULL, createdAtMs INTEGER NOT NULL)");
    }
}
