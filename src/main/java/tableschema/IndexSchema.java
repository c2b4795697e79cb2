package tableschema;

import androidx.room.util.TableInfo;

import java.util.List;

/** TableInfo.Index under its renamed name. */
public final class IndexSchema {
    public final TableInfo.Index index;

    public IndexSchema(String name, boolean unique, List<String> columns, List<String> orders) {
        this.index = new TableInfo.Index(name, unique, columns, orders);
    }
}
