package util

import android.util.Log

/** The outlined "log a concatenated message" helper under its renamed name. */
object StringFormatter {
    @JvmStatic
    fun logConcat(a: String, b: String, c: String, tag: String) {
        Log.w(tag, a + b + c)
    }
}
