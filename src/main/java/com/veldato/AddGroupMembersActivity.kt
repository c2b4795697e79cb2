/*
 * Lists the user's contacts minus the group's current members, lets the user tick any number of
 * them, and hands the ticked contact ids back to the caller as the activity result. On create, the
 * members' signing keys are read off the main thread. Each contact's base64 key is turned into
 * lowercase hex and checked against them, and the remaining contacts go to
 * ActivityUpdateCoroutine. Search text goes through MultiTextWatcher, and ticks live in a set that
 * the adapter reads when it binds each row.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityUpdateCoroutine
import app.tasks.LazyValueSupplier
import app.tasks.MultiTextWatcher
import app.tasks.uiActionCoroutine
import com.veldato.database.entities.Contact
import com.veldato.ui.adapters.AddToGroupAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Picks contacts to invite into a group, leaving out its members. */
class AddGroupMembersActivity : GroupScreenActivity() {

    /**
     * The full, unfiltered list that filterContacts narrows; it starts empty, so a search before
     * it is filled shows nothing.
     */
    var allContacts: List<Contact> = emptyList()
    /**
     * Insertion-ordered, so the returned ids follow the order in which contacts were ticked; being
     * a set, it never returns an id twice.
     */
    private val selected = LinkedHashSet<Long>()
    val adapter = AddToGroupAdapter({ it.id in selected }, { toggle(it) })
    lateinit var emptyState: View
    lateinit var contactsList: RecyclerView
    private val memberKeysHolder = lazy(LazyValueSupplier(0, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group_members)
        emptyState = findViewById(R.id.emptyState)
        contactsList = findViewById(R.id.contactsList)
        contactsList.layoutManager = LinearLayoutManager(this)
        contactsList.adapter = adapter
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(MultiTextWatcher(this, 0))
        findViewById<View>(R.id.doneButton).setOnClickListener { invite() }
        lifecycleScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val members = withContext(Dispatchers.IO) { memberKeysHolder.value as Set<String> }
                val contacts = withContext(Dispatchers.IO) {
                    database.contactDao().getAllContacts().filter { hex(it.publicKeyBase64) !in members }
                }
                ActivityUpdateCoroutine(this@AddGroupMembersActivity, groupId, contacts)
            } catch (e: Exception) {
                uiActionCoroutine(0, this@AddGroupMembersActivity)
            }
        }
    }

    /**
     * Example: "Cv8=" decodes to the bytes 0x0a and 0xff and becomes "0aff"; a negative byte is
     * formatted as its unsigned value, two lowercase digits per byte.
     */
    private fun hex(base64: String) = android.util.Base64.decode(base64, android.util.Base64.NO_WRAP).joinToString("") { "%02x".format(it) }

    private fun toggle(contact: Contact) {
        // remove returns false when the id was not ticked, so one call either unticks or ticks.
        if (!selected.remove(contact.id)) selected.add(contact.id)
        // Every row is redrawn because a row's tick is computed from the set at bind time.
        adapter.notifyDataSetChanged()
    }

    fun filterContacts(query: String) {
        val q = query.trim().lowercase()
        // Example: " Ann " becomes "ann" and matches a display name "Annabel" or a nickname
        // "Joanne"; an empty query lists everyone, and a null nickname never matches.
        adapter.submitList(allContacts.filter { q.isEmpty() || it.displayName.lowercase().contains(q) || it.nickname?.lowercase()?.contains(q) == true })
    }

    /** Done hands the picked contacts' ids back to the screen that asked; it invites them. */
    private fun invite() {
        // With nothing ticked, the result still carries an empty array.
        setResult(RESULT_OK, Intent().putExtra(SELECTED_CONTACT_IDS, selected.toLongArray()))
        finish()
    }

    companion object {
        const val SELECTED_CONTACT_IDS = "selected_contact_ids"

        /** The signing keys (hex) of the group's current members, loaded on first use. */
        @JvmStatic
        fun i(activity: AddGroupMembersActivity): Any = kotlinx.coroutines.runBlocking {
            // Removed members stay out of the set, so their contacts show up as pickable again; a
            // blank group id gives an empty set without querying.
            if (activity.groupId.isEmpty()) emptySet<String>()
            else activity.groupManager.queryMembers(activity.groupId).filter { !it.removed }.map { it.pubkeyHex }.toSet()
        }

        /** Sort key of a contact in the picker. */
        @JvmStatic
        fun contactSelector(contact: Contact): Any = contact.displayName.lowercase()
    }
}
