package sqlite

typealias SqlStatement = androidx.sqlite.SQLiteStatement
