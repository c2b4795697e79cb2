/*
 * Adds isDistressContact to contacts as a NOT NULL integer defaulting to 0, so every existing
 * contact starts with 0.
 */
package app.database.migrations;

public final class DistressContactMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("ALTER TABLE contacts ADD COLUMN isDistressContact INTEGER NOT NULL DEFAULT 0");
    }

    public DistressContactMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
