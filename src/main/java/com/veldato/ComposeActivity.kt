/*
 * Lists the stored contacts so the user can pick one to write to, and narrows the list as a search
 * string is typed. A coroutine in onCreate opens the database with the passphrase from KeyManager,
 * loads every contact on the IO dispatcher, sorts them by lowercased display name and keeps the
 * result in contacts. filterContacts rebuilds the adapter's list from that cached copy on each
 * call, so a search never reads the database again. Picking a contact starts ChatActivity with
 * that contact's id, shown name and Solana address, and then closes this screen.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActionCallback
import app.tasks.ActivityClickListener
import app.tasks.ContactListAdapter
import app.tasks.MultiTextWatcher
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** New message: pick the contact to write to. */
class ComposeActivity : BaseActivity() {

    /**
     * The full sorted list, which stays empty until the load in onCreate finishes; filterContacts
     * only reads from it, so a search typed before the load ends gives an empty list.
     */
    private var contacts: List<Contact> = emptyList()
    private val adapter = ContactListAdapter(ActionCallback(2, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(7, this))
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(MultiTextWatcher(this, 2))
        findViewById<RecyclerView>(R.id.contactsList).apply {
            layoutManager = LinearLayoutManager(this@ComposeActivity)
            adapter = this@ComposeActivity.adapter
        }
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@ComposeActivity, KeyManager.getInstance(this@ComposeActivity).getDatabasePassphrase())
            // Sorting by the lowercased name makes the order ignore case: 'bob' sorts before
            // 'Carol', where a plain string sort would put 'Carol' first.
            contacts = withContext(Dispatchers.IO) { database.contactDao().getAllContacts() }.sortedBy { it.displayName.lowercase() }
            // An empty query shows every loaded contact.
            filterContacts("")
        }
    }

    fun filterContacts(query: String) {
        val q = query.trim().lowercase()
        // A contact passes when the trimmed, lowercased query is empty or appears in the
        // lowercased display name or nickname; a null nickname gives null, which is not equal to
        // true, so it never matches. For example, ' AL ' becomes 'al' and keeps both 'Alice' and a
        // contact nicknamed 'Sal'.
        adapter.contacts = contacts.filter { q.isEmpty() || it.displayName.lowercase().contains(q) || it.nickname?.lowercase()?.contains(q) == true }
        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: ComposeActivity, view: View) = activity.finish()

        @JvmStatic
        fun onContactSelected(activity: ComposeActivity, contact: Contact): Any {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("CONTACT_ID", contact.id)
            // The nickname, when one is set, is the name the chat is given; otherwise the display
            // name is used.
            intent.putExtra("CONTACT_NAME", contact.nickname ?: contact.displayName)
            intent.putExtra("CONTACT_ADDRESS", contact.solanaAddress)
            activity.startActivity(intent)
            // Finishing removes the picker from the back stack, so leaving the chat does not
            // return to it.
            activity.finish()
            return Unit
        }
    }
}
