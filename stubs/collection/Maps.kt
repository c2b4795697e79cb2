package collection

// Stand-ins for the androidx.collection maps a copied library keeps its state in.

typealias SimpleMap<K, V> = androidx.collection.SimpleArrayMap<K, V>

class CompactMap(capacity: Int) : androidx.collection.SimpleArrayMap<Any?, Any?>(capacity)

class SparseMap(@Suppress("UNUSED_PARAMETER") unused: Any?) : androidx.collection.LongSparseArray<Any?>()
