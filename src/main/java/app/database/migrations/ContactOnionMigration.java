/*
 * Adds friendRequestOnion, messagingOnion, ipfsCid and contactPin to contacts, seeds
 * messagingOnion from torOnionAddress, and indexes the two onion columns.
 */
package app.database.migrations;

public final class ContactOnionMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        // SQLite needs a non-null default when adding a NOT NULL column, so every existing row
        // gets ''.
        db.l("ALTER TABLE contacts ADD COLUMN friendRequestOnion TEXT NOT NULL DEFAULT ''");
        db.l("ALTER TABLE contacts ADD COLUMN messagingOnion TEXT");
        db.l("ALTER TABLE contacts ADD COLUMN ipfsCid TEXT");
        db.l("ALTER TABLE contacts ADD COLUMN contactPin TEXT");
        // Must come after messagingOnion is added; rows whose torOnionAddress is NULL keep
        // messagingOnion NULL.
        db.l("UPDATE contacts SET messagingOnion = torOnionAddress WHERE torOnionAddress IS NOT NULL");
        db.l("CREATE INDEX IF NOT EXISTS index_contacts_friendRequestOnion ON contacts(friendRequestOnion)");
        db.l("CREATE INDEX IF NOT EXISTS index_contacts_messagingOnion ON contacts(messagingOnion)");
    }

    public ContactOnionMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
