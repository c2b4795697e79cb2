package i4;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** SupportSQLiteDatabase under its renamed name: l(sql) is execSQL(sql). */
public final class a_2 {
    public final SupportSQLiteDatabase db;

    public a_2(SupportSQLiteDatabase db) {
        this.db = db;
    }

    public void l(String sql) {
        db.execSQL(sql);
    }
}
