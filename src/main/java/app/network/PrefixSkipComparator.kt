/*
 * Orders strings by their characters from index 4 on, then by length, so strings of equal length
 * that differ only in their first four characters compare equal.
 */
package app.network

import java.util.Comparator

/** Compares strings from index 4 on, skipping a four-character prefix. */
class PrefixSkipComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val minLength = minOf(a.length, b.length)
        var i = 4

        while (i < minLength) {
            val aChar = a[i]
            val bChar = b[i]
            if (aChar != bChar) {
                return if (aChar < bChar) -1 else 1
            }
            ++i
        }

        // With a shared tail, the shorter string sorts first; strings of length 4 or less reach
        // here directly and are ordered by length alone.
        return if (a.length == b.length) 0 else (if (a.length < b.length) -1 else 1)
    }
}
