/*
 * Creates a wallet from newly generated seed words, stores it, and shows the words on a sheet that
 * cannot be cancelled. createWallet disables the tapped button and makes a random id and a
 * mnemonic from 16 random bytes. Then, on the IO dispatcher, it has keyManager add the wallet and
 * inserts a Wallet row with the returned address. Any exception along the way is passed to
 * ActivityUpdateCoroutine together with the button. The sheet's done button launches a job on IO
 * with the wallet id and the sheet.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateCoroutine
import app.tasks.AsyncTaskLambda
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import org.web3j.crypto.MnemonicUtils
import java.security.SecureRandom
import java.util.UUID

/** A new Solana wallet from fresh seed words; the words are shown once to be written down. */
class CreateWalletActivity : WalletScreenActivity() {

    lateinit var walletNameInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_wallet)
        walletNameInput = findViewById(R.id.walletNameInput)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        val create = findViewById<View>(R.id.createButton)
        // The name is trimmed here, and an empty name is stored as 'Wallet'.
        create.setOnClickListener { createWallet(this, walletNameInput.text.toString().trim(), it) }
    }

    /** Shows the new wallet's words; done marks it active and closes. */
    private fun showSeedSheet(walletId: String, words: String) {
        val sheet = GlassBottomSheetDialog(this)
        val root = layoutInflater.inflate(R.layout.bottom_sheet_seed_words, null)
        // Words are numbered one per line: 'apple ball' becomes '1. apple' and '2. ball'.
        root.findViewById<TextView>(R.id.seedText).text =
            words.split(" ").mapIndexed { i, w -> "${i + 1}. $w" }.joinToString("\n")
        root.findViewById<View>(R.id.doneButton).setOnClickListener { onDialogItemClick(this, walletId, sheet, it) }
        sheet.setContentView(root)
        // The sheet cannot be cancelled, so the back button and taps outside do not close it.
        sheet.setCancelable(false)
        sheet.show()
    }

    companion object {
        @JvmStatic
        fun createWallet(activity: CreateWalletActivity, name: String, view: View) {
            view.isEnabled = false
            activity.lifecycleScope.launch {
                try {
                    val walletId = UUID.randomUUID().toString()
                    // 16 bytes give 128 bits of entropy, which BIP-39 turns into 12 words.
                    val words = MnemonicUtils.generateMnemonic(ByteArray(16).also { SecureRandom().nextBytes(it) })
                    withContext(Dispatchers.IO) {
                        // addWallet returns the address that is stored in the new row.
                        val address = activity.keyManager.addWallet(walletId, words)
                        val now = System.currentTimeMillis()
                        activity.database().walletDao().insertWallet(Wallet(walletId, name.ifEmpty { "Wallet" }, address, false, now, now))
                    }
                    // The sheet shows only after the key and the row are both saved; a failure
                    // skips it.
                    activity.showSeedSheet(walletId, words)
                } catch (e: Exception) {
                    // Failures from making the mnemonic, storing the key or inserting the row all
                    // end up here, together with the button that was disabled.
                    ActivityUpdateCoroutine(activity, view, e)
                }
            }
        }

        /** Done on the seed sheet: the new wallet becomes the current one. */
        @JvmStatic
        fun onDialogItemClick(activity: CreateWalletActivity, walletId: String, sheet: GlassBottomSheetDialog, view: View) {
            activity.lifecycleScope.launch(Dispatchers.IO) { AsyncTaskLambda(activity, sheet, walletId, 9).invoke(this) }
        }
    }
}
