package na

/** Kotlin's StringsKt facade under its renamed name: H0 is isBlank, U0 is take. */
object j_2 {
    @JvmStatic
    fun H0(text: CharSequence): Boolean = text.isBlank()

    @JvmStatic
    fun U0(count: Int, text: String): String = text.take(count)
}
