/*
 * Adds four columns to messages, one statement each. pingId, encryptedPayload and
 * lastRetryTimestamp are nullable, so old rows hold NULL; retryCount is NOT NULL and starts at 0.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add delivery tracking fields to messages.
 */
public final class AddMessageDeliveryFields extends a_2 {
    public AddMessageDeliveryFields(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN pingId TEXT");
        db.l("ALTER TABLE messages ADD COLUMN encryptedPayload TEXT");
        db.l("ALTER TABLE messages ADD COLUMN retryCount INTEGER NOT NULL DEFAULT 0");
        db.l("ALTER TABLE messages ADD COLUMN lastRetryTimestamp INTEGER");
    }
}
