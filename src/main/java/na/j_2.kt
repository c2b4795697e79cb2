package na

/** Kotlin's StringsKt facade under its renamed name: H0 is isBlank, U0 is take, X0 is trimEnd of one character. */
object j_2 {
    @JvmStatic
    fun H0(text: CharSequence): Boolean = text.isBlank()

    @JvmStatic
    fun U0(count: Int, text: String): String = text.take(count)

    @JvmStatic
    fun X0(text: String, trailing: Char): String = text.trimEnd(trailing)
}
