package db;

import androidx.sqlite.SQLiteConnection;

/** The SQLite connection under a renamed name, with the call the helpers make. */
public final class ByteResult {
    public final SQLiteConnection connection;

    public ByteResult(SQLiteConnection connection) {
        this.connection = connection;
    }

    public DbStatement prepare(String sql) {
        return new DbStatement(connection.prepare(sql));
    }
}
