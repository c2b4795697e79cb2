package h4

typealias c_2 = androidx.sqlite.SQLiteStatement
