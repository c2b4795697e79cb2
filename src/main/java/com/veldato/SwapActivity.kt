package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.GlassBottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Token swap between the user's wallets; the quote and sign flow (app.tasks.Swap*) is not built yet. */
class SwapActivity : BaseActivity() {

    var fromToken = "SOL"
    var toToken = "USDC"
    private var walletCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swap)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@SwapActivity, KeyManager.getInstance(this@SwapActivity).getDatabasePassphrase())
            val count = withContext(Dispatchers.IO) {
                database.query("SELECT COUNT(*) FROM wallets", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
            }
            walletCount = count
            updateDisplay()
        }
    }

    fun updateDisplay() {
        findViewById<TextView>(R.id.swapSummary).text = "$fromToken → $toToken · $walletCount wallets"
    }

    companion object {
        /** A token picked in the from (true) or to (false) sheet. */
        @JvmStatic
        fun `showBottomSheet$lambda$2`(isFrom: Boolean, activity: SwapActivity, token: String, sheet: GlassBottomSheetDialog, view: View) {
            if (isFrom) activity.fromToken = token else activity.toToken = token
            activity.updateDisplay()
            sheet.dismiss()
        }
    }
}
