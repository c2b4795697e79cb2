/*
 * Lists every call record from the encrypted database and offers a button that clears them all.
 * The list reloads on each resume. A row's primary action opens the contact's call screen, and its
 * secondary action looks up the contact and starts an outgoing voice call. Clearing goes through a
 * confirmation dialog whose positive button, via DialogButtonClickListener, ends in the
 * companion's delete-then-reload handler.
 */
package com.veldato

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityUpdateContinuation
import app.tasks.CallHistoryItemCallback
import app.tasks.DialogButtonClickListener
import com.veldato.adapters.CallHistoryAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.CallHistory
import com.veldato.utils.GlassDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** All calls; a row opens the contact's call screen, its button calls back. */
class CallHistoryActivity : BaseActivity() {

    lateinit var emptyStateText: TextView
    lateinit var historyRecyclerView: RecyclerView
    val historyAdapter = CallHistoryAdapter(CallHistoryItemCallback(this, 0), CallHistoryItemCallback(this, 1))
    /**
     * Opened on first use with the passphrase KeyManager gives, so the database is not touched
     * until a load or an action needs it.
     */
    private val database by lazy { VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history)
        emptyStateText = findViewById(R.id.emptyStateText)
        historyRecyclerView = findViewById(R.id.historyRecyclerView)
        historyRecyclerView.layoutManager = LinearLayoutManager(this)
        historyRecyclerView.adapter = historyAdapter
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.clearButton).setOnClickListener {
            GlassDialog.show(
                GlassDialog.builder(this).setTitle(R.string.clear_history)
                    .setPositiveButton(R.string.confirm, DialogButtonClickListener(2, this))
                    .setNegativeButton(R.string.back, null).create()
            )
        }
    }

    /** The history is listed whenever the screen shows, so a call placed from it is listed on return. */
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            // Read on the IO dispatcher, then handed to the UI update on the main thread.
            val history = withContext(Dispatchers.IO) { database.callHistoryDao().getAllCallHistoryList() }
            ActivityUpdateContinuation.showCallHistory(this@CallHistoryActivity, history)
        }
    }

    companion object {
        @JvmStatic
        fun onHistoryPrimaryAction(activity: CallHistoryActivity, call: CallHistory): Any {
            // Only the contact id travels in the extras.
            activity.startActivity(Intent(activity, ContactCallActivity::class.java).putExtra("CONTACT_ID", call.contactId))
            return Unit
        }

        @JvmStatic
        fun onHistorySecondaryAction(activity: CallHistoryActivity, call: CallHistory): Any =
            activity.lifecycleScope.launch {
                // A contact deleted since the call leaves the lookup null, and nothing starts.
                val contact = withContext(Dispatchers.IO) { activity.database.contactDao().getContactById(call.contactId) } ?: return@launch
                val intent = Intent(activity, VoiceCallActivity::class.java)
                intent.putExtra("CONTACT_ID", contact.id)
                intent.putExtra("CONTACT_NAME", contact.displayName)
                intent.putExtra("VOICE_ONION", contact.voiceOnion)
                // IS_OUTGOING is true because this call is placed by the user rather than
                // answered.
                intent.putExtra("IS_OUTGOING", true)
                // The launched job is the function's result, typed as Any.
                activity.startActivity(intent)
            }

        /** Clear confirmed: every call record goes. */
        @JvmStatic
        fun `showDialog$lambda$0`(activity: CallHistoryActivity, dialog: DialogInterface, which: Int) {
            activity.lifecycleScope.launch {
                // Deleting runs on IO; the reload waits for it, so the empty list shows straight
                // after.
                withContext(Dispatchers.IO) { activity.database.callHistoryDao().deleteAll() }
                activity.load()
            }
        }
    }
}
