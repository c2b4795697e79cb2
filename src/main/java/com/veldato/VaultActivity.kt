package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** The vault: images, voice clips and files kept apart, behind an optional PIN. */
class VaultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vault)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@VaultActivity, KeyManager.getInstance(this@VaultActivity).getDatabasePassphrase())
            val count = withContext(Dispatchers.IO) {
                database.query("SELECT COUNT(*) FROM vault_items", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
            }
            findViewById<TextView>(R.id.vaultSummary).text = "$count items"
        }
    }

    companion object {
        /** The class's stability marker, as its callers read it. */
        @JvmField
        val `$stable` = 0
    }
}
