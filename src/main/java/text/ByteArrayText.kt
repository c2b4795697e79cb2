package text

/** The renamed ByteArray.joinToString with no separator, each byte written by transform. */
object ByteArrayText {
    @JvmStatic
    fun joinToString(bytes: ByteArray, transform: (Any?) -> Any?): String = bytes.joinToString("") { transform(it).toString() }
}
