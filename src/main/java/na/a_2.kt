package na

import java.nio.charset.Charset

/** Kotlin's Charsets under its renamed name: c is ISO-8859-1, the byte-for-byte charset. */
object a_2 {
    @JvmField
    val c: Charset = Charsets.ISO_8859_1
}
