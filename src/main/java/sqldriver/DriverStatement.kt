package sqldriver

typealias DriverStatement = androidx.sqlite.SQLiteStatement
