package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateCoroutine
import app.tasks.ImportWalletSeedCoroutine
import app.tasks.importSolanaWalletTask
import app.tasks.uiActionCoroutine
import com.veldato.database.entities.Wallet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.util.UUID

/** Imports a Solana wallet from its seed words or its private key (hex, Base58 or a JSON byte array). */
class ImportWalletActivity : WalletScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_wallet)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.importButton).setOnClickListener { button ->
            button.isEnabled = false
            val secret = findViewById<EditText>(R.id.secretInput).text.toString().trim()
            val name = findViewById<EditText>(R.id.walletNameInput).text.toString().trim().ifEmpty { "Imported wallet" }
            lifecycleScope.launch(Dispatchers.IO) { importSolanaWalletTask(secret, name, button) }
        }
    }

    /** Stores the wallet and its key, then closes with a confirmation. */
    suspend fun importSolanaWallet(secret: String, walletName: String) {
        val walletId = UUID.randomUUID().toString()
        val isSeedPhrase = !secret.trim().startsWith("[") && secret.trim().contains(' ')
        val address = try {
            if (isSeedPhrase) {
                keyManager.addWallet(walletId, secret)
            } else {
                val key = when {
                    secret.startsWith("[") -> org.json.JSONArray(secret).let { bytes -> ByteArray(bytes.length()) { bytes.getInt(it).toByte() } }
                    secret.matches(Regex("[0-9a-fA-F]+")) -> secret.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                    else -> org.bitcoinj.core.Base58.decode(secret)
                }
                require(key.size == 32 || key.size == 64) { "A private key has 32 or 64 bytes" }
                keyManager.addWalletKey(walletId, key)
            }
        } catch (e: IllegalArgumentException) {
            // Words or a key that do not read are refused with the reason, and Import comes back.
            withContext(Dispatchers.Main) { ImportWalletSeedCoroutine(isSeedPhrase, this@ImportWalletActivity, null).invoke(null, null) }
            return
        }
        val now = System.currentTimeMillis()
        database().walletDao().insertWallet(Wallet(walletId, walletName, address, false, now, now))
        withContext(Dispatchers.Main) { uiActionCoroutine(4, this@ImportWalletActivity) }
    }

    suspend fun onImportFailed(e: Exception, button: View) = ActivityUpdateCoroutine(e, this, button)
}
