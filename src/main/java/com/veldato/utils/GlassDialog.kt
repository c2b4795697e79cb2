package com.veldato.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.veldato.R

/** The app's dialogs, on the glass dialog theme. */
object GlassDialog {
    @JvmStatic
    fun builder(context: Context): z6.b_2 = z6.b_2(context, R.style.ThemeOverlay_Veldato_GlassDialog)

    /** Shows the dialog over a dimmed, translucent backdrop. */
    @JvmStatic
    fun show(dialog: AlertDialog) {
        dialog.show()
        dialog.window?.setDimAmount(0.6f)
    }
}
