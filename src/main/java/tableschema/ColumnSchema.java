package tableschema;

import androidx.room.util.TableInfo;

/** TableInfo.Column under its renamed name. */
public final class ColumnSchema {
    public final TableInfo.Column column;

    public ColumnSchema(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
        this.column = new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom);
    }
}
