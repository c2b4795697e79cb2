/*
 * Adds a nullable REAL column selfDestructTtl to messages, so it stores floating-point values;
 * older rows get NULL.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add selfDestructTtl to messages
 */
public final class AddMessageSelfDestructTtl extends a_2 {
    public AddMessageSelfDestructTtl(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN selfDestructTtl REAL");
    }
}
