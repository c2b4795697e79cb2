package na

/** Kotlin's StringsKt replace under its renamed name: p0 replaces every occurrence. */
object q_2 {
    @JvmStatic
    fun p0(text: String, oldValue: String, newValue: String, ignoreCase: Boolean): String = text.replace(oldValue, newValue, ignoreCase)
}
