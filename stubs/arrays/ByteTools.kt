package arrays

/** Stand-in for Bouncy Castle's XMSS byte helpers. */
object ByteTools {
    /** value as a big-endian number of size bytes. */
    fun toBigEndian(size: Int, value: Int): ByteArray {
        val out = ByteArray(size)
        var v = value.toLong() and 0xFFFFFFFFL
        for (i in size - 1 downTo 0) {
            out[i] = v.toByte()
            v = v ushr 8
        }
        return out
    }

    fun deepCopy(arrays: Array<ByteArray?>): Array<ByteArray?> = Array(arrays.size) { arrays[it]?.copyOf() }
}
