package sqlite;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** SupportSQLiteDatabase under its renamed name. */
public final class Database {
    public final SupportSQLiteDatabase db;

    public Database(SupportSQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
