package utils;

import androidx.room.util.DBUtil;

import sqlite.ByteResult;

/** Room's pre-migration step under its renamed name. */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static void prepareMigration(ByteResult connection) {
        DBUtil.dropFtsSyncTriggers(connection.connection);
    }
}
