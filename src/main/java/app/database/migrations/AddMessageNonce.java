/*
 * Adds messageNonce to messages as a NOT NULL INTEGER; its DEFAULT 0 is the value every earlier
 * message receives.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add messageNonce to messages.
 */
public final class AddMessageNonce extends a_2 {
    public AddMessageNonce(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE messages ADD COLUMN messageNonce INTEGER NOT NULL DEFAULT 0");
    }
}
