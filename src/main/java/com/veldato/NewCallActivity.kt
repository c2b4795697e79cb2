/*
 * Lists contacts that can take a voice call and starts an outgoing call to the one tapped. The
 * adapter exists before onCreate, which binds it to the list, wires the back, history and search
 * controls, then runs the contacts load on IO. Choosing a contact goes through
 * onCallableContactSelected, which starts the call screen and closes this picker.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.LoadCallableContactsJob
import app.tasks.MultiTextWatcher
import app.tasks.NewCallClickListener
import com.veldato.adapters.CallableContact
import com.veldato.adapters.NewCallContactsAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Picks a contact to call: each with its last call, called ones first. */
class NewCallActivity : BaseActivity() {

    lateinit var emptyStateText: TextView
    lateinit var contactsRecyclerView: RecyclerView
    /**
     * Built with the activity, so onCreate can bind it at once. Each tap passes the chosen
     * CallableContact to onCallableContactSelected.
     */
    val contactsAdapter = NewCallContactsAdapter { onCallableContactSelected(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_call)
        emptyStateText = findViewById(R.id.emptyStateText)
        contactsRecyclerView = findViewById(R.id.contactsRecyclerView)
        contactsRecyclerView.layoutManager = LinearLayoutManager(this)
        contactsRecyclerView.adapter = contactsAdapter
        findViewById<View>(R.id.backButton).setOnClickListener(NewCallClickListener(this, 0))
        findViewById<View>(R.id.historyButton).setOnClickListener(NewCallClickListener(this, 1))
        // The search box's text changes go to MultiTextWatcher, which is given this activity.
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(MultiTextWatcher(this, 5))
        // The load runs on IO inside lifecycleScope, so it ends with the activity.
        lifecycleScope.launch { withContext(Dispatchers.IO) { LoadCallableContactsJob(this@NewCallActivity).run() } }
    }

    companion object {
        /**
         * Closes the picker.
         */
        @JvmStatic fun onFirstButtonClick(activity: NewCallActivity, view: View) = activity.finish()

        @JvmStatic fun onSecondButtonClick(activity: NewCallActivity, view: View) =
            activity.startActivity(Intent(activity, CallHistoryActivity::class.java))

        @JvmStatic
        fun onCallableContactSelected(activity: NewCallActivity, callable: CallableContact): Any {
            val intent = Intent(activity, VoiceCallActivity::class.java)
            // The contact id, name and voice onion travel as extras, and IS_OUTGOING marks this
            // side as the caller.
            intent.putExtra("CONTACT_ID", callable.contactId)
            intent.putExtra("CONTACT_NAME", callable.displayName)
            intent.putExtra("VOICE_ONION", callable.voiceOnion)
            intent.putExtra("IS_OUTGOING", true)
            activity.startActivity(intent)
            // Finishing removes the picker from the back stack, so leaving the call does not
            // return to it.
            activity.finish()
            return Unit
        }
    }
}
