package h4;

/** The SQLite connection type under its renamed name, as the merged DAO callbacks take it. */
public interface a_2 extends androidx.sqlite.SQLiteConnection {
}
