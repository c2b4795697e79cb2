/*
 * Adds a nullable nickname TEXT column to contacts; existing rows get NULL, and the statement
 * fails if the column already exists.
 */
package app.database.migrations;

public final class ContactNicknameMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("ALTER TABLE contacts ADD COLUMN nickname TEXT");
    }

    public ContactNicknameMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
