/*
 * Adds a nullable TEXT column profilePictureBase64 to group_peers; every peer row already present
 * starts with NULL in it.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Add profile picture field to group_peers
 */
public final class AddGroupPeerProfilePicture extends a_2 {
    public AddGroupPeerProfilePicture(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        db.l("ALTER TABLE group_peers ADD COLUMN profilePictureBase64 TEXT");
    }
}
