package com.veldato

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import app.tasks.ActivityClickListener
import app.tasks.QrCodeAnalyzer
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.veldato.utils.ThemedToast
import org.veldato.R

/** Reads a friend code: from a camera frame, a QR code in a picked image, or pasted text; returns it as SCAN_RESULT. */
class QRScannerActivity : BaseActivity() {

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        val text = try {
            val bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: Exception) {
            null
        }
        if (text == null) ThemedToast.show(this, "No QR code found in that image") else onScanResult(this, text)
    }

    /** What the camera hands each frame to; the first code decoded is the result. */
    val analyzer = QrCodeAnalyzer(QRCodeReader()) { text -> runOnUiThread { onScanResult(this, text as String) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        val listener = ActivityClickListener(15, this)
        listOf(R.id.backButton, R.id.pickImageButton, R.id.useTextButton).forEach { findViewById<View>(it).setOnClickListener(listener) }
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: QRScannerActivity, view: View) {
            when (view.id) {
                R.id.pickImageButton -> activity.pickImage.launch("image/*")
                R.id.useTextButton -> {
                    val text = activity.findViewById<EditText>(R.id.codeInput).text.toString().trim()
                    if (text.isNotEmpty()) onScanResult(activity, text)
                }
                else -> activity.finish()
            }
        }

        @JvmStatic
        fun onScanResult(activity: QRScannerActivity, result: String): Any {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", result))
            activity.finish()
            return Unit
        }
    }
}
