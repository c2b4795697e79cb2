/*
 * Rebuilds group storage: it drops the group, member and group message tables with all their rows,
 * then creates a new groups table and a crdt_op_log table of per-group operations ordered by a
 * lamport value.
 */
package app.database.migrations;

import migration.Migration;
import sqlite.Database;

public final class GroupsCrdtMigration extends Migration {

    public GroupsCrdtMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(Database database) {
        // IF EXISTS keeps each drop from failing when that table is absent, and the three drops
        // run before any create.
        database.execSQL("DROP TABLE IF EXISTS group_messages");
        database.execSQL("DROP TABLE IF EXISTS group_members");
        database.execSQL("DROP TABLE IF EXISTS groups");
        // Only groupIcon and description may be NULL, and isMuted defaults to 0 when an insert
        // leaves it out.
        database.execSQL("CREATE TABLE IF NOT EXISTS groups (\n" +
                "    groupId TEXT NOT NULL PRIMARY KEY,\n" +
                "    name TEXT NOT NULL,\n" +
                "    groupSecretB64 TEXT NOT NULL,\n" +
                "    groupIcon TEXT,\n" +
                "    createdAt INTEGER NOT NULL,\n" +
                "    lastActivityTimestamp INTEGER NOT NULL,\n" +
                "    isMuted INTEGER NOT NULL DEFAULT 0,\n" +
                "    description TEXT\n" +
                ")");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_groups_groupId " +
                "ON groups(groupId)");
        // opId is the primary key, so inserting a second op with the same id fails the constraint.
        database.execSQL("CREATE TABLE IF NOT EXISTS crdt_op_log (\n" +
                "    opId TEXT NOT NULL PRIMARY KEY,\n" +
                "    groupId TEXT NOT NULL,\n" +
                "    opType TEXT NOT NULL,\n" +
                "    opBytes BLOB NOT NULL,\n" +
                "    lamport INTEGER NOT NULL,\n" +
                "    createdAt INTEGER NOT NULL\n" +
                ")");
        // Serves lookups of all ops for one group.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_crdt_op_log_groupId " +
                "ON crdt_op_log(groupId)");
        // The composite index can serve queries that filter by groupId and order or range on
        // lamport.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_crdt_op_log_groupId_lamport " +
                "ON crdt_op_log(groupId, lamport)");
    }
}
