/*
 * Pairs an entry set with a nullable delegate, and compares instances by both; EMPTY is one shared
 * instance with no entries and no delegate.
 */
package app.network

/** A set of entries with an optional delegate. */
class SetHolder(val entries: Set<Any?>, val delegate: s5.n_2?) {
    companion object {
        @JvmField
        val EMPTY = SetHolder(ArrayList<Any?>().toSet(), null)
    }

    override fun equals(other: Any?): Boolean = other is SetHolder && other.entries == entries && other.delegate == delegate

    override fun hashCode(): Int {
        var result = 37
        result = 41 * result + entries.hashCode()
        // A null delegate contributes 0 to the hash.
        result = 41 * result + (delegate?.hashCode() ?: 0)
        return result
    }
}
