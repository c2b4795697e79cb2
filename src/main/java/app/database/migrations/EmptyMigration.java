package app.database.migrations;

/**
 * Its only effect is the NullPointerException when db is null.
 */
public final class EmptyMigration extends d4.a_2 {
    // The schema does not change between these versions.
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
    }

    public EmptyMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
