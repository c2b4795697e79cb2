package u9

/** Kotlin's EmptyList under its renamed name: a is the empty list. */
object s {
    @JvmField
    val a: List<Nothing> = emptyList()
}
