package com.veldato.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Images kept as Base64 text (avatars, group icons) back to bitmaps. */
object ImagePicker {
    /** The bitmap, or null for text that is not Base64 of an image. */
    @JvmStatic
    fun decodeBase64ToBitmap(base64: String): Bitmap? = try {
        val bytes = Base64.decode(base64, Base64.NO_WRAP)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
