package sqlexec;

import androidx.sqlite.SQLite;

import sqlite.ByteResult;

/** SQLite.execSQL with its arguments in the renamed order. */
public final class SqlExecutor {
    private SqlExecutor() {
    }

    public static void execSql(String sql, ByteResult connection) {
        SQLite.execSQL(connection.connection, sql);
    }
}
