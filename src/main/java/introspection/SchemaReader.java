package introspection;

import androidx.room.util.TableInfo;

import sqlite.ByteResult;
import tableschema.TableSchema;

/** TableInfo.read with its arguments in the renamed order. */
public final class SchemaReader {
    private SchemaReader() {
    }

    public static TableSchema readTable(String tableName, ByteResult connection) {
        return new TableSchema(TableInfo.Companion.read(connection.connection, tableName));
    }
}
