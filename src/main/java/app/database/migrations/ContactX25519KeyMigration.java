/*
 * Adds x25519PublicKeyBase64 to contacts as NOT NULL; SQLite requires the default here, so every
 * existing row starts with ''.
 */
package app.database.migrations;

public final class ContactX25519KeyMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("ALTER TABLE contacts ADD COLUMN x25519PublicKeyBase64 TEXT NOT NULL DEFAULT ''");
    }

    public ContactX25519KeyMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
