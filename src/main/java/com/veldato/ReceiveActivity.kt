/*
 * Finds the most recently used wallet that has a Solana address and shows that address as text and
 * as a QR image. The database read runs on the IO dispatcher, and its result, possibly null, goes
 * to ActivityUpdateContinuation.showReceiveWallet. displayAddress stores the address in
 * currentWalletAddress. The copy and share handlers read that field when tapped, so they act on
 * the address last displayed.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateContinuation
import app.tasks.ReceiveClickListener
import com.veldato.utils.BrandedQrGenerator
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Shows the receiving address of the current Solana wallet, as text and as a QR code. */
class ReceiveActivity : WalletScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive)
        findViewById<View>(R.id.backButton).setOnClickListener(ReceiveClickListener(this, 0))
        findViewById<View>(R.id.copyButton).setOnClickListener(ReceiveClickListener(this, 1))
        findViewById<View>(R.id.shareButton).setOnClickListener(ReceiveClickListener(this, 2))
        lifecycleScope.launch {
            val wallet = withContext(Dispatchers.IO) {
                // Wallets with an empty address are skipped. With none left, maxByOrNull gives
                // null, and on a tie in lastUsedAt the first listed wins.
                database().walletDao().getAllWallets().filter { it.solanaAddress.isNotEmpty() }.maxByOrNull { it.lastUsedAt }
            }
            ActivityUpdateContinuation.showReceiveWallet(this@ReceiveActivity, wallet)
        }
    }

    fun displayAddress(address: String) {
        // Must be set before copy or share is tapped, since both read this field rather than the
        // text view.
        currentWalletAddress = address
        findViewById<TextView>(R.id.depositAddress).text = address
        findViewById<ImageView>(R.id.qrCodeImage).setImageBitmap(BrandedQrGenerator.generate(this, BrandedQrGenerator.QrOptions(address, QR_SIZE, false, null, null, true, 0f, 64, null)))
    }

    companion object {
        private const val QR_SIZE = 512

        @JvmStatic fun onBackClick(activity: ReceiveActivity, view: View) = activity.finish()

        @JvmStatic fun onCopyClick(activity: ReceiveActivity, view: View) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the stored address under the clip label Address, then confirms with a toast.
            clipboard.setPrimaryClip(ClipData.newPlainText("Address", activity.currentWalletAddress))
            ThemedToast.show(activity, "Address copied")
        }

        @JvmStatic fun onShareClick(activity: ReceiveActivity, view: View) {
            // Shares the address as plain text through the system chooser, so the user picks the
            // receiving app.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.currentWalletAddress)
            activity.startActivity(Intent.createChooser(intent, "Share address"))
        }

        /**
         * Delegates to onShareClick, so it sends the address text, not the image.
         */
        @JvmStatic fun onSaveQrClick(activity: ReceiveActivity, view: View) = onShareClick(activity, view)
    }
}
