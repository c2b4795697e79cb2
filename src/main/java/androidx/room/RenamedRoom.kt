package androidx.room

/** Room's adapter and database types under the names the decompiled DAO code uses. */
typealias e_2<T> = EntityInsertAdapter<T>
typealias d_2<T> = EntityDeleteOrUpdateAdapter<T>
typealias j0_2 = RoomDatabase
