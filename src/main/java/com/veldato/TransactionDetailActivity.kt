/*
 * Shows one transaction from its intent extras: the signature, the block time and a success flag,
 * each read once in onCreate. The signature is held in a lazy property, so the explorer button and
 * the long-press copy read the same string. Long presses on the signature and the time go through
 * copy, which puts the text on the clipboard and confirms with a toast.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.tasks.ActivityClickListener
import app.tasks.LongClickListener
import com.veldato.utils.ThemedToast
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/** One transaction: its signature, time and outcome; opens it in a block explorer. */
class TransactionDetailActivity : BaseActivity() {

    /**
     * A missing extra gives an empty string, so the explorer link then ends in "/tx/".
     */
    private val signature: String by lazy { intent.getStringExtra("SIGNATURE") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_detail)
        findViewById<TextView>(R.id.signatureText).text = signature
        // The block time is in seconds and is multiplied by 1000 for Date, e.g. 1700000000 becomes
        // 1700000000000 ms; 0 or a missing extra leaves the field blank.
        val time = intent.getLongExtra("BLOCK_TIME", 0)
        findViewById<TextView>(R.id.timeText).text = if (time > 0) DateFormat.getDateTimeInstance().format(Date(time * 1000)) else ""
        // A missing flag defaults to true, so the status then reads "Confirmed".
        findViewById<TextView>(R.id.statusText).text = if (intent.getBooleanExtra("SUCCEEDED", true)) "Confirmed" else "Failed"
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(20, this))
        findViewById<View>(R.id.explorerButton).setOnClickListener { openOnExplorer(this, signature, it) }
        findViewById<View>(R.id.signatureText).setOnLongClickListener(LongClickListener(this, 0))
        findViewById<View>(R.id.timeText).setOnLongClickListener(LongClickListener(this, 1))
    }

    private fun copy(label: String, text: CharSequence): Boolean {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        ThemedToast.show(this, "$label copied")
        // Returning true tells the long-press listener that the event was consumed, so no click
        // follows it.
        return true
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: TransactionDetailActivity, view: View) = activity.finish()

        @JvmStatic
        fun openOnExplorer(activity: TransactionDetailActivity, signature: String, view: View) {
            // Opens whichever app handles the https link, with the signature as the last path
            // segment.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://explorer.solana.com/tx/$signature")))
        }

        /** Long press on the signature copies it. */
        @JvmStatic
        fun `setupClickHandlers$lambda$4$lambda$3`(activity: TransactionDetailActivity, view: View): Boolean =
            activity.copy("Signature", activity.signature)

        /** Long press on the time copies it. */
        @JvmStatic
        fun `onCreate$lambda$1$lambda$0`(activity: TransactionDetailActivity, view: View): Boolean =
            activity.copy("Time", (view as TextView).text)
    }
}
