/*
 * Adds a nullable voiceOnion TEXT column to contacts; existing rows get NULL, and the statement
 * fails if the column already exists.
 */
package app.database.migrations;

public final class VoiceOnionMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("ALTER TABLE contacts ADD COLUMN voiceOnion TEXT");
    }

    public VoiceOnionMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
