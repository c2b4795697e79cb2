/*
 * Adds a nullable TEXT column correlationId to messages; messages stored before the change keep
 * NULL in it.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add correlationId to messages.
 */
public final class AddMessageCorrelationId extends a_2 {
    public AddMessageCorrelationId(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN correlationId TEXT");
    }
}
