package com.veldato

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.tasks.ActivityClickListener
import app.tasks.QrCodeAnalyzer
import com.google.zxing.qrcode.QRCodeReader
import org.veldato.R

/** Reads a friend code from the camera's frames; returns it as SCAN_RESULT. */
class QRScannerActivity : BaseActivity() {

    /** What the camera hands each frame to; the first code decoded is the result. */
    val analyzer = QrCodeAnalyzer(QRCodeReader()) { text -> runOnUiThread { onScanResult(this, text as String) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(15, this))
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: QRScannerActivity, view: View) = activity.finish()

        @JvmStatic
        fun onScanResult(activity: QRScannerActivity, result: String): Any {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", result))
            activity.finish()
            return Unit
        }
    }
}
