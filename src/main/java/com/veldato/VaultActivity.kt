/*
 * Lists the vault items of one category from the encrypted database in a RecyclerView. onCreate
 * either calls proceed straight away or first asks for the PIN, passing VaultAction objects as the
 * confirm and cancel actions. proceed reveals the content and loads the current category.
 * openVaultCategory keeps only one load job at a time, and deleteItem reloads the category after
 * removing a row. PIN choices from the settings reach onVaultSetting, which stores, checks or
 * clears the hash.
 */
package com.veldato

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ConfirmAction
import app.tasks.DialogActionListener
import app.tasks.DialogButtonClickListener
import app.tasks.VaultAction
import app.tasks.VaultClickListener
import app.tasks.VaultItemActionHandler
import app.tasks.VaultItemViewHolder
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.VaultItem
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.veldato.R
import java.security.MessageDigest

/**
 * The vault: images, voice clips and files kept apart, behind an optional PIN whose SHA-256 is kept in
 * "secure_vault" / "pin_sha256". DialogActionListener checks an entered PIN: a wrong one closes the vault.
 */
class VaultActivity : BaseActivity() {

    /**
     * Opened on first use with the passphrase from KeyManager, so no database is opened until a
     * category loads or an item is deleted.
     */
    private val database by lazy { VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase()) }
    /**
     * A getter, not a stored value: each use fetches the preferences again.
     */
    private val prefs get() = getSharedPreferences("secure_vault", MODE_PRIVATE)
    private lateinit var list: RecyclerView
    /**
     * The category shown by proceed and reloaded after a delete; it starts at images.
     */
    private var category = "image"
    /**
     * The most recent category load, kept so that a newer choice can cancel it.
     */
    private var loading: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vault)
        list = findViewById(R.id.vaultItems)
        list.layoutManager = LinearLayoutManager(this)
        // Each button's listener gets the button's index in this list, from 0 for back to 4 for
        // files.
        listOf(R.id.backButton, R.id.vaultSettingsButton, R.id.vaultImagesButton, R.id.vaultVoiceButton, R.id.vaultFilesButton)
            .forEachIndexed { action, id -> findViewById<View>(id).setOnClickListener(VaultClickListener(this, action)) }
        // With a PIN set the items show only once it is entered; Cancel closes the vault.
        if (prefs.getString("pin_sha256", null) == null) proceed() else askPin(VaultAction(this, 0), VaultAction(this, 1))
    }

    fun proceed() {
        findViewById<View>(R.id.vaultContent).visibility = View.VISIBLE
        openVaultCategory(category)
    }

    /** A category chosen replaces the one before; the earlier load, if still running, is dropped. */
    fun openVaultCategory(type: String) {
        category = type
        loading?.cancel()
        loading = lifecycleScope.launch {
            // The summary counts the items of all categories, while the list holds only the chosen
            // one; e.g. 3 images and 2 voice clips with "voice" chosen shows "5 items" and two
            // rows.
            val all = database.vaultItemDao().getAll()
            val items = all.filter { it.type == type }
            findViewById<TextView>(R.id.vaultSummary).text = if (all.size == 1) "1 item" else "${all.size} items"
            findViewById<View>(R.id.emptyState).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            // Each load sets a fresh adapter rather than updating the old one.
            list.adapter = ItemAdapter(items)
        }
    }

    fun deleteItem(item: VaultItem) {
        lifecycleScope.launch {
            // The reload starts only after deleteById returns, so the deleted row is not read
            // back.
            database.vaultItemDao().deleteById(item.id)
            openVaultCategory(category)
        }
    }

    /** A choice from the PIN settings list: changing or removing the PIN asks for the current one first. */
    fun onVaultSetting(choice: String) {
        when (choice) {
            "Set PIN" -> askNewPin()
            "Change PIN" -> askPin({ askNewPin() }, null)
            else -> askPin({
                prefs.edit().remove("pin_sha256").apply()
                ThemedToast.show(this, "PIN removed")
            }, null)
        }
    }

    private fun askPin(onConfirm: ConfirmAction, onCancel: ConfirmAction?) {
        val input = pinInput()
        // With a cancel action (the gate in onCreate) the dialog cannot be dismissed by back or an
        // outside tap, so the user must enter a PIN or press Cancel; from settings it can be
        // dismissed freely.
        GlassDialog.builder(this).setTitle("Vault PIN").setView(input)
            .setPositiveButton("OK", DialogActionListener(input, this, onConfirm, 4))
            .setNegativeButton("Cancel", onCancel?.let { DialogButtonClickListener(3, it) })
            .setCancelable(onCancel == null)
            .create().show()
    }

    private fun askNewPin() {
        val input = pinInput()
        GlassDialog.builder(this).setTitle("New vault PIN").setView(input)
            .setPositiveButton("Save") { _, _ ->
                val digest = MessageDigest.getInstance("SHA-256").digest(input.text.toString().toByteArray(Charsets.UTF_8))
                // The digest is written as lowercase hex, two characters per byte (e.g. 0x0a
                // becomes "0a"), giving 64 characters for SHA-256; an empty entry is hashed and
                // stored like any other.
                prefs.edit().putString("pin_sha256", digest.joinToString("") { "%02x".format(it) }).apply()
                ThemedToast.show(this, "PIN set")
            }
            .setNegativeButton("Cancel", null)
            .create().show()
    }

    /**
     * A numeric keypad with the typed digits masked.
     */
    private fun pinInput() = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD }

    /** A tap tells what the item is; a long press offers to delete it. */
    private inner class ItemAdapter(private val items: List<VaultItem>) : RecyclerView.Adapter<VaultItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VaultItemViewHolder(layoutInflater.inflate(R.layout.item_vault_item, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VaultItemViewHolder, position: Int) {
            val item = items[position]
            // Only image items are decoded; bad Base64 gives null through runCatching, and
            // decodeByteArray returns null for bytes that are not an image, so the icon shows
            // instead.
            val bytes = if (item.type == "image") item.data?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() } else null
            val image = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            holder.thumb.setImageBitmap(image)
            holder.thumb.visibility = if (image != null) View.VISIBLE else View.GONE
            // Every item that is not a voice clip, images included, gets the ic_copy icon, which
            // shows only when no thumbnail was decoded.
            holder.icon.setImageResource(if (item.type == "voice") R.drawable.ic_mic else R.drawable.ic_copy)
            holder.icon.visibility = if (image == null) View.VISIBLE else View.GONE
            holder.title.text = item.fileName ?: item.type
            // For example, a sender name with a duration of 12.7 gives "name · 12 s", since toInt
            // truncates; when both are missing the subtitle is empty.
            holder.subtitle.text = listOfNotNull(item.senderName, item.duration?.let { "${it.toInt()} s" }).joinToString(" · ")
            holder.itemView.setOnClickListener { VaultItemActionHandler(this@VaultActivity, 0).invoke(item) }
            // Returns true so that the long press is consumed and no tap follows it.
            holder.itemView.setOnLongClickListener { VaultItemActionHandler(this@VaultActivity, 1).invoke(item); true }
        }
    }

    companion object {
        const val REQUEST_CODE = 0

        /** The class's stability marker, as its callers read it. */
        @JvmField
        val `$stable` = 0
    }
}
