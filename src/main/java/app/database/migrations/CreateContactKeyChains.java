/*
 * Creates contact_key_chains, holding root, send and receive key text columns with two counters
 * starting at 0, plus a unique index on contactId that allows at most one row per contact.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Create contact_key_chains table.
 */
public final class CreateContactKeyChains extends a_2 {
    public CreateContactKeyChains(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        // ON DELETE CASCADE removes a contact's chain row when its contacts row is deleted, but
        // SQLite enforces this only when foreign key checking is switched on for the connection.
        db.l(
            "CREATE TABLE IF NOT EXISTS contact_key_chains (\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            "    contactId INTEGER NOT NULL,\n" +
            "    rootKeyBase64 TEXT NOT NULL,\n" +
            "    sendChainKeyBase64 TEXT NOT NULL,\n" +
            "    receiveChainKeyBase64 TEXT NOT NULL,\n" +
            "    sendCounter INTEGER NOT NULL DEFAULT 0,\n" +
            "    receiveCounter INTEGER NOT NULL DEFAULT 0,\n" +
            "    createdTimestamp INTEGER NOT NULL,\n" +
            "    lastEvolutionTimestamp INTEGER NOT NULL,\n" +
            "    FOREIGN KEY(contactId) REFERENCES contacts(id) ON DELETE CASCADE\n" +
            ")"
        );
        db.l("CREATE UNIQUE INDEX IF NOT EXISTS index_contact_key_chains_contactId ON contact_key_chains(contactId)");
    }
}
