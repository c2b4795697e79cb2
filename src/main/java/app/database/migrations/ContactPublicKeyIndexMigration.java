/*
 * Adds an index on contacts.publicKeyBase64; IF NOT EXISTS leaves an index of that name in place,
 * and no table data changes.
 */
package app.database.migrations;

public final class ContactPublicKeyIndexMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("CREATE INDEX IF NOT EXISTS index_contacts_publicKeyBase64 ON contacts(publicKeyBase64)");
    }

    public ContactPublicKeyIndexMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
