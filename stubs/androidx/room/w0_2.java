package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

/** Stand-in naming for Room's SharedSQLiteStatement: a() acquires, h() releases. */
public abstract class w0_2 extends SharedSQLiteStatement {
    public w0_2(RoomDatabase database) {
        super(database);
    }

    public SupportSQLiteStatement a() {
        return acquire();
    }

    public void h(SupportSQLiteStatement statement) {
        release(statement);
    }
}
