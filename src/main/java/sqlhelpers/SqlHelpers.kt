package sqlhelpers

/** The end of Kotlin's buildList under its renamed helper: the list, read-only. */
object SqlHelpers {
    @JvmStatic
    fun <E> finishList(list: MutableList<E>): List<E> = java.util.Collections.unmodifiableList(list)
}
