/*
 * Draws a centred circle with a diameter equal to the view's shorter side. With a decoded photo, a
 * bitmap shader fills the circle; otherwise it is filled with the background paint and the initial
 * is drawn on top. Each setter updates the state and invalidates, so onDraw repaints with it.
 */
package com.veldato.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Base64
import android.view.View

/** A round avatar: the person's photo, or their initial on a coloured disc. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4F8CFF") }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    private var initial = "?"
    private var photo: Bitmap? = null

    fun setName(name: String?) {
        // Takes the first non-blank character, uppercased: "  anna" gives "A". A null or blank
        // name gives "?".
        initial = name?.trim()?.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
        invalidate()
    }

    /** Shows the Base64 photo; one that does not decode leaves the initial. */
    fun setPhotoBase64(base64: String?) {
        // A null or blank value clears any earlier photo. Bad Base64 throws
        // IllegalArgumentException, which is caught here, and bytes that are not an image decode
        // to null; both cases leave the initial.
        photo = try {
            base64?.takeIf { it.isNotBlank() }?.let { Base64.decode(it, Base64.DEFAULT) }
                ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (e: IllegalArgumentException) {
            null
        }
        invalidate()
    }

    fun clearPhoto() {
        photo = null
        invalidate()
    }

    fun setBgColor(color: Int) {
        fill.color = color
        invalidate()
    }

    fun setTextColor(color: Int) {
        text.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height).toFloat()
        val radius = size / 2f
        val picture = photo
        if (picture != null) {
            val shader = BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // Scales the photo's shorter side to the view with no offset, so any excess is cut off
            // at the right or bottom. Example: a 200x300 photo in a 100 px view gets scale 0.5 and
            // becomes 100x150.
            val scale = size / minOf(picture.width, picture.height)
            shader.setLocalMatrix(Matrix().apply { setScale(scale, scale) })
            canvas.drawCircle(width / 2f, height / 2f, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        } else {
            canvas.drawCircle(width / 2f, height / 2f, radius, fill)
            text.textSize = size * 0.45f
            // Subtracting half of ascent plus descent centres the glyphs vertically on the circle.
            canvas.drawText(initial, width / 2f, height / 2f - (text.descent() + text.ascent()) / 2f, text)
        }
    }
}
