package d4;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** Room's Migration under its renamed name: a(db) is migrate(db). */
public abstract class a_2 extends androidx.room.migration.Migration {
    public a_2(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    public abstract void a(i4.a_2 db);

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        a(new i4.a_2(db));
    }
}
