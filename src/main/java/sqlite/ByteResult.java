package sqlite;

import androidx.sqlite.SQLiteConnection;

/** The connection Room hands the open delegate, under its renamed name. */
public final class ByteResult {
    public final SQLiteConnection connection;

    public ByteResult(SQLiteConnection connection) {
        this.connection = connection;
    }
}
