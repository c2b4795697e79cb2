/*
 * Shows one wallet, found by the WALLET_ID extra, and runs its actions. onCreate wires the
 * buttons, then loads the wallet on the IO dispatcher and passes it to displayWallet, which stores
 * it in currentWallet. Export, refresh and delete all read currentWallet and do nothing while it
 * is null. Exported secrets reach showExportBottomSheet and stay masked until the reveal toggle in
 * the companion swaps them in. The copy action puts them on the clipboard under the wallet's name.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import app.tasks.CheckedChangeListener
import app.tasks.WalletFailureToast
import app.tasks.WalletSettingsClickListener
import app.tasks.WalletSettingsTask
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.util.Locale
import kotlin.jvm.internal.Ref

/** One wallet: its name, address and balance; export its keys; delete it. */
class WalletSettingsActivity : WalletScreenActivity() {

    /**
     * Only displayWallet sets this. It is null until the lookup finishes, and it stays null when
     * no wallet matches or the lookup throws.
     */
    var currentWallet: Wallet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_settings)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.exportButton).setOnClickListener {
            // The export task runs on the IO dispatcher, and only once a wallet has been loaded.
            currentWallet?.let { wallet -> lifecycleScope.launch(Dispatchers.IO) { WalletSettingsTask(this@WalletSettingsActivity, wallet).execute() } }
        }
        findViewById<View>(R.id.refreshButton).setOnClickListener { view -> currentWallet?.let { refreshWalletBalance(this, it, view) } }
        // Selector 6 goes to the switch listener, and the balance view is passed in so the
        // listener can act on it.
        findViewById<SwitchCompat>(R.id.showBalanceSwitch).setOnCheckedChangeListener(CheckedChangeListener(findViewById(R.id.walletBalance), 6))
        findViewById<View>(R.id.deleteButton).setOnClickListener { confirmDelete() }
        // The delete button is hidden only when IS_MAIN_WALLET is true. A missing extra defaults
        // to false, so the button shows.
        findViewById<View>(R.id.deleteButton).visibility =
            if (intent.getBooleanExtra("IS_MAIN_WALLET", false)) View.GONE else View.VISIBLE
        // With no WALLET_ID extra, the wallet with id "main" is looked up.
        val walletId = intent.getStringExtra("WALLET_ID") ?: "main"
        lifecycleScope.launch {
            try {
                val wallet = withContext(Dispatchers.IO) {
                    // updateLastUsed runs on the same IO thread and only for a wallet that was
                    // found. A null result goes on to displayWallet unchanged.
                    database().walletDao().getWalletById(walletId)?.also { WalletSettingsTask(this@WalletSettingsActivity, it).updateLastUsed() }
                }
                displayWallet(wallet)
            } catch (e: Exception) {
                // Any exception from the lookup ends here. displayWallet is never called, so
                // currentWallet stays null and the action buttons stay inert.
                WalletFailureToast(1, this@WalletSettingsActivity).run()
            }
        }
    }

    /**
     * Four decimals with Locale.US, so the separator is always a dot whatever the device locale.
     * For example, 1.23456 becomes "1.2346".
     */
    fun formatBalance(balance: Double): String = String.format(Locale.US, "%.4f", balance)

    fun displayWallet(wallet: Wallet?) {
        currentWallet = wallet
        findViewById<TextView>(R.id.walletNameText).text = wallet?.name ?: "No wallet"
        findViewById<TextView>(R.id.walletAddress).text = wallet?.solanaAddress ?: ""
        val balanceText = findViewById<TextView>(R.id.walletBalance)
        if (wallet != null) {
            // "Loading..." is a placeholder until the task with selector 20 runs. The refresh
            // button starts the same task through refreshWalletBalance.
            balanceText.text = "Loading..."
            lifecycleScope.launch { AsyncTaskLambda(this@WalletSettingsActivity, wallet, balanceText, 20).invoke(this) }
        } else {
            // With no wallet, the name reads "No wallet" and the address and balance are blank.
            balanceText.text = ""
        }
    }

    /** The export sheet: seed words and private key, hidden until revealed, each with copy. */
    fun showExportBottomSheet(wallet: Wallet, mnemonic: String, privateKey: String) {
        val sheet = GlassBottomSheetDialog(this)
        val root = layoutInflater.inflate(R.layout.bottom_sheet_wallet_export, null)
        sheet.setContentView(root)
        root.findViewById<TextView>(R.id.exportTitle).text = wallet.name
        // Two rows are built, mnemonic first and then private key. Each row's id list is ordered
        // text, reveal, copy, which the ids[0..2] lookups below depend on.
        for ((secret, ids) in listOf(mnemonic to listOf(R.id.seedText, R.id.seedRevealButton, R.id.seedCopyButton),
            privateKey to listOf(R.id.keyText, R.id.keyRevealButton, R.id.keyCopyButton))) {
            // The secret sits in one reference that both listeners of its row share.
            val holder = Ref.ObjectRef<Any?>().apply { element = secret }
            val text = root.findViewById<TextView>(ids[0])
            // Each secret starts masked. The reveal toggle uses MASK as its marker for the hidden
            // state.
            text.text = MASK
            val reveal = root.findViewById<View>(ids[1])
            val copy = root.findViewById<View>(ids[2])
            // The reveal button gets selector 0 and the copy button gets selector 1, each with the
            // same holder, label and views.
            reveal.setOnClickListener(WalletSettingsClickListener(holder, wallet.name, text, text, reveal, copy, 0))
            copy.setOnClickListener(WalletSettingsClickListener(holder, wallet.name, text, text, reveal, copy, 1))
        }
        sheet.show()
    }

    private fun confirmDelete() {
        val wallet = currentWallet ?: return
        val sheet = GlassBottomSheetDialog(this)
        // The password-confirm layout is reused with its input hidden, so deleting takes only one
        // tap on confirm.
        val root = layoutInflater.inflate(R.layout.dialog_password_confirm, null)
        root.findViewById<View>(R.id.passwordInput).visibility = View.GONE
        root.findViewById<TextView>(R.id.dialogMessage).text = "Delete ${wallet.name}? Without its seed words it can't be recovered."
        root.findViewById<View>(R.id.confirmButton).setOnClickListener {
            // Deletion runs on the IO dispatcher under selector 21, and the sheet is handed along
            // with the wallet.
            lifecycleScope.launch(Dispatchers.IO) { AsyncTaskLambda(this@WalletSettingsActivity, wallet, sheet, 21).invoke(this) }
        }
        sheet.setContentView(root)
        sheet.show()
    }

    companion object {
        /**
         * Besides masking text, this string is what the reveal toggle compares against to tell
         * hidden from shown.
         */
        private const val MASK = "••••••••••••"

        /** Reveals or hides a secret. */
        @JvmStatic
        fun onFirstActionClick(holder: Ref.ObjectRef<*>, label: String, text: TextView, second: TextView, reveal: View, copy: View, view: View) {
            // If the text currently equals MASK, the secret is shown; otherwise the text is masked
            // again, so each tap flips the state.
            text.text = if (text.text == MASK) holder.element as String else MASK
        }

        /** Copies a secret. */
        @JvmStatic
        fun onSecondActionClick(holder: Ref.ObjectRef<*>, label: String, text: TextView, second: TextView, reveal: View, copy: View, view: View) {
            val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The plain secret goes on the clipboard, labelled with the wallet's name.
            clipboard.setPrimaryClip(ClipData.newPlainText(label, holder.element as String))
            ThemedToast.show(view.context, "Copied")
        }

        @JvmStatic
        fun refreshWalletBalance(activity: WalletSettingsActivity, wallet: Wallet, view: View) {
            val balanceText = activity.findViewById<TextView>(R.id.walletBalance)
            // The task is launched on the activity's lifecycle scope with the current balance
            // view, the same as the initial load.
            activity.lifecycleScope.launch { AsyncTaskLambda(activity, wallet, balanceText, 20).invoke(this) }
        }

        /** Show balance: the switch shows or hides the wallet's balance. */
        @JvmStatic
        fun `initializeUI$lambda$12$lambda$11`(balanceView: View, button: CompoundButton, checked: Boolean) {
            // INVISIBLE, not GONE, keeps the balance's space in the layout, so hiding it does not
            // shift the rows around it.
            balanceView.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        }
    }
}
