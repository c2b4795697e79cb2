package e9

/** Stand-in for an R8-outlined array-to-list helper (renamed). */
@Suppress("UNUSED_PARAMETER")
fun <T> t(kind: Int, items: Array<T>): List<T> = items.asList()
