package u9

/** Kotlin's CollectionsKt helpers under their renamed facade: E0 is toList, H0 is toSet. */
object l_2 {
    @JvmStatic
    fun <T> E0(items: Iterable<T>): List<T> = items.toList()

    @JvmStatic
    fun <T> H0(items: Iterable<T>): Set<T> = items.toSet()
}
