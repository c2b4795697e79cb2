/*
 * Encodes the content as a QR matrix with ZXing at error correction M and a quiet zone of MARGIN
 * modules. It then paints the matrix onto a bitmap that is size pixels wide and one labelHeight
 * taller for each label. darkMode picks the black or white background; accentColor, when set,
 * overrides the foreground. Modules are drawn as squares or as rounded dots, but inFinder keeps
 * the corner finder patterns square.
 */
package com.veldato.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** QR codes in the app's look: optional labels above and below, dark or light, square or round dots. */
object BrandedQrGenerator {

    data class QrOptions(
        val content: String,
        val size: Int,
        val darkMode: Boolean,
        val topLabel: String?,
        val bottomLabel: String?,
        val roundDots: Boolean,
        val cornerRadius: Float,
        val labelHeight: Int,
        val accentColor: Int?,
    )

    fun generate(context: Context, options: QrOptions): Bitmap {
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M, EncodeHintType.MARGIN to MARGIN)
        /**
         * With width and height 0, ZXing returns the matrix at one unit per module, quiet zone
         * included.
         */
        val matrix = QRCodeWriter().encode(options.content, BarcodeFormat.QR_CODE, 0, 0, hints)
        val labels = listOfNotNull(options.topLabel, options.bottomLabel).size
        /**
         * Example: size 512, both labels, labelHeight 60 gives a bitmap 632 px tall.
         */
        val height = options.size + labels * options.labelHeight
        val bitmap = Bitmap.createBitmap(options.size, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = if (options.darkMode) Color.BLACK else Color.WHITE
        val foreground = options.accentColor ?: if (options.darkMode) Color.WHITE else Color.BLACK
        canvas.drawColor(background)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = foreground }
        val top = if (options.topLabel != null) options.labelHeight.toFloat() else 0f
        /**
         * The cell size can be fractional: 512 / 29 modules is about 17.66 px. The quiet zone is
         * part of the matrix, so it is left as background.
         */
        val cell = options.size.toFloat() / matrix.width
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (!matrix[x, y]) continue
                val rect = RectF(x * cell, top + y * cell, (x + 1) * cell, top + (y + 1) * cell)
                // A corner radius of half a cell turns each dark module outside the finders into a
                // circle.
                if (options.roundDots && !inFinder(x, y, matrix.width)) canvas.drawRoundRect(rect, cell / 2, cell / 2, paint) else canvas.drawRect(rect, paint)
            }
        }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = foreground
            // The text is 45% of the label band's height, with its baseline 65% down the top band
            // and 35% above the bottom edge.
            textSize = options.labelHeight * 0.45f
            textAlign = Paint.Align.CENTER
        }
        options.topLabel?.let { canvas.drawText(it, options.size / 2f, options.labelHeight * 0.65f, text) }
        options.bottomLabel?.let { canvas.drawText(it, options.size / 2f, height - options.labelHeight * 0.35f, text) }
        return bitmap
    }

    /** The three corner finder patterns stay square, so scanners still find the code. */
    private fun inFinder(x: Int, y: Int, width: Int): Boolean {
        // near covers the 7 modules after the leading margin, and far the 7 before the trailing
        // margin. Example: width 25 gives near 2..8 and far 16..22.
        val near = { v: Int -> v - MARGIN in 0 until 7 }
        val far = { v: Int -> width - MARGIN - 1 - v in 0 until 7 }
        // Since && binds tighter than ||, this covers top-left, top-right and bottom-left, but
        // never bottom-right.
        return (near(x) || far(x)) && near(y) || near(x) && far(y)
    }

    private const val MARGIN = 2
}
