/*
 * Adds isPinned to messages as a NOT NULL integer defaulting to 0, so every existing message
 * starts with 0.
 */
package app.database.migrations;

public final class MessagePinMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("ALTER TABLE messages ADD COLUMN isPinned INTEGER NOT NULL DEFAULT 0");
    }

    public MessagePinMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
