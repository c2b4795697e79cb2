package u9

/** Kotlin's CollectionsKt helpers under their renamed facade: E0 is toList, H0 is toSet, B0 take, m0 drop. */
object l_2 {
    @JvmStatic
    fun <T> E0(items: Iterable<T>): List<T> = items.toList()

    @JvmStatic
    fun <T> H0(items: Iterable<T>): Set<T> = items.toSet()

    @JvmStatic
    fun <T> B0(count: Int, items: Iterable<T>): List<T> = items.take(count)

    @JvmStatic
    fun <T> m0(count: Int, items: Iterable<T>): List<T> = items.drop(count)
}
