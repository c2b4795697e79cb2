/*
 * Adds a nullable TEXT column profilePictureBase64 to contacts, leaving NULL in every row that
 * existed before the change.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add profile picture field to contacts
 */
public final class AddContactProfilePicture extends a_2 {
    public AddContactProfilePicture(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE contacts ADD COLUMN profilePictureBase64 TEXT");
    }
}
