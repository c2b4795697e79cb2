/*
 * Shows one contact's name, a list of past calls with them, and buttons to call them or leave the
 * screen. The contact id and name arrive as intent extras, and the id falls back to -1 when
 * missing. Each time the screen comes to the front, onResume launches an AsyncTaskLambda job.
 * startCall loads the contact by id on the IO dispatcher and passes it to
 * ActivityUpdateContinuation.startVoiceCall. The companion's static handlers take the activity as
 * their first argument; they show a selected call's details, flip the mute and speaker views,
 * start a call or close the screen.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityUpdateContinuation
import app.tasks.AsyncTaskLambda
import app.tasks.ContactCallClickListener
import com.veldato.adapters.CallHistoryAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.CallHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/** One contact's calls: call them, and see past calls with them. */
class ContactCallActivity : BaseActivity() {

    /**
     * Holds -1 until onCreate reads the CONTACT_ID extra, and stays -1 when that extra is absent;
     * startCall looks up whatever id is stored here.
     */
    var contactId: Long = -1
    /**
     * Tapping a row shows that call's details, and the adapter's second callback starts a new call
     * to this contact.
     */
    val historyAdapter = CallHistoryAdapter({ onCallHistorySelected(this, it) }, { startCall() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_call)
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        findViewById<TextView>(R.id.contactNameText).text = intent.getStringExtra("CONTACT_NAME") ?: ""
        findViewById<RecyclerView>(R.id.historyRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ContactCallActivity)
            adapter = historyAdapter
        }
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.callButton).setOnClickListener(ContactCallClickListener(this, 3))
    }

    /** The contact's calls are listed whenever the screen shows, so a call made from it is listed on return. */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { AsyncTaskLambda(null, null, this@ContactCallActivity, 4).invoke(this) }
    }

    private fun startCall() {
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@ContactCallActivity, KeyManager.getInstance(this@ContactCallActivity).getDatabasePassphrase())
            // The lookup runs on the IO dispatcher, and its result is passed on unchanged,
            // including null when no row has this id.
            val contact = withContext(Dispatchers.IO) { database.contactDao().getContactById(contactId) }
            ActivityUpdateContinuation.startVoiceCall(this@ContactCallActivity, contact)
        }
    }

    companion object {
        /** Calls are grouped by day. */
        @JvmStatic
        fun callSelector(call: CallHistory): Any = DateFormat.getDateInstance().format(Date(call.timestamp))

        @JvmStatic
        fun onCallHistorySelected(activity: ContactCallActivity, call: CallHistory): Any {
            // The duration is treated as seconds and shown as minutes:seconds, with the seconds
            // padded to two digits: 125 gives '2:05' and 59 gives '0:59'.
            activity.findViewById<TextView>(R.id.selectedCallText).text =
                "${DateFormat.getDateTimeInstance().format(Date(call.timestamp))} · ${call.duration / 60}:${"%02d".format(call.duration % 60)}"
            return Unit
        }

        /** Call the contact. */
        @JvmStatic fun onAcceptClicked(activity: ContactCallActivity, view: View) = activity.startCall()
        /**
         * Ending the call closes the screen.
         */
        @JvmStatic fun onEndCallClicked(activity: ContactCallActivity, view: View) = activity.finish()
        /**
         * Mute and speaker only flip the tapped view's selected state; nothing else is changed
         * here.
         */
        @JvmStatic fun onMuteClicked(activity: ContactCallActivity, view: View) { view.isSelected = !view.isSelected }
        @JvmStatic fun onSpeakerClicked(activity: ContactCallActivity, view: View) { view.isSelected = !view.isSelected }
    }
}
