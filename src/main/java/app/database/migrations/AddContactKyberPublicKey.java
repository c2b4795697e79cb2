/*
 * Adds a nullable TEXT column kyberPublicKeyBase64 to contacts; rows already present read NULL
 * there until something writes a value.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add kyberPublicKeyBase64 column to contacts.
 */
public final class AddContactKyberPublicKey extends a_2 {
    public AddContactKyberPublicKey(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE contacts ADD COLUMN kyberPublicKeyBase64 TEXT");
    }
}
