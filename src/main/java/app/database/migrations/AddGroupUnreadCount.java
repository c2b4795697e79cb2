/*
 * Adds an INTEGER unreadCount to groups; SQLite needs the DEFAULT 0 to add a NOT NULL column, and
 * that default fills every existing group row with 0.
 */
package app.database.migrations;

import d4.a_2;

/** Add unreadCount to groups. */
public final class AddGroupUnreadCount extends a_2 {
    public AddGroupUnreadCount(int startVersion, int endVersion) { super(startVersion, endVersion); }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE groups ADD COLUMN unreadCount INTEGER NOT NULL DEFAULT 0");
    }
}
