package util

import android.util.Log

/** The outlined "log a concatenated message" helper under its renamed name. */
object StringFormatter {
    /** The outlined hash step: adds [value] to [acc], then multiplies. */
    @JvmStatic
    fun combine(value: Int, acc: Int, multiplier: Int): Int = (acc + value) * multiplier

    @JvmStatic
    fun logConcat(a: String, b: String, c: String, tag: String) {
        Log.w(tag, a + b + c)
    }
}
