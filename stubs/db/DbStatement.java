package db;

import androidx.sqlite.SQLiteStatement;

/** The SQLite statement under a renamed name, with the calls the helpers make. */
public final class DbStatement {
    public final SQLiteStatement statement;

    public DbStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public boolean step() {
        return statement.step();
    }

    public long getLong(int index) {
        return statement.getLong(index);
    }

    public void close() {
        statement.close();
    }
}
