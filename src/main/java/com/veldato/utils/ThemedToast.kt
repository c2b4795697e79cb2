/*
 * Two thin wrappers that create a new Toast on each call and show it at once, short or long.
 */
package com.veldato.utils

import android.content.Context
import android.widget.Toast

/** The app's toasts: short and long messages. */
object ThemedToast {
    @JvmStatic
    fun show(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLong(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
