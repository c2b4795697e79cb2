/*
 * Keeps every callable contact plus the subset a name filter currently shows. updateContacts turns
 * Contacts into CallableContacts and hands them to updateCallable, which resets the shown list to
 * all of them. filter narrows that list, and rows reuse the call history layout. Both a row tap
 * and the call button hand the contact to onSelect.
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Contact
import com.veldato.views.AvatarView
import org.veldato.R

/** Contacts to call, filtered by name; a row or its call button picks the contact. */
class NewCallContactsAdapter(private val onSelect: (CallableContact) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The full list; filter always starts from this, never from shown.
     */
    private var all: List<CallableContact> = emptyList()
    private var shown: List<CallableContact> = emptyList()

    /**
     * The nickname is used when set, otherwise the display name; a missing voiceOnion becomes ""
     * and lastCall is null, so these rows show no last call.
     */
    fun updateContacts(contacts: List<Contact>) = updateCallable(contacts.map { CallableContact(it.id, it.nickname ?: it.displayName, it.voiceOnion ?: "", null) })

    fun updateCallable(callables: List<CallableContact>) {
        all = callables
        // Any earlier query is dropped; the owner has to call filter again to keep it.
        shown = all
        notifyDataSetChanged()
    }

    fun filter(query: String) {
        // A case-insensitive substring match, lowercased with Kotlin's locale-independent
        // lowercase: "  AN " becomes "an" and matches "Dana". A blank query shows everyone.
        val q = query.trim().lowercase()
        shown = all.filter { q.isEmpty() || it.displayName.lowercase().contains(q) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_call_history, parent, false)) {}

    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = shown[position]
        holder.itemView.findViewById<TextView>(R.id.callNameText).text = contact.displayName
        // Shows "Last call: " with CallHistoryAdapter's description when there is one, and an
        // empty line otherwise.
        holder.itemView.findViewById<TextView>(R.id.callDetailText).text = contact.lastCall?.let { "Last call: " + CallHistoryAdapter.describe(it) } ?: ""
        // The row and the call button both end in onSelect; only the number passed to the listener
        // differs.
        holder.itemView.setOnClickListener(NewCallContactClickListener(this, contact, 0))
        holder.itemView.findViewById<View>(R.id.callActionButton).setOnClickListener(NewCallContactClickListener(this, contact, 1))
    }

    companion object {
        @JvmStatic fun onContactClick(adapter: NewCallContactsAdapter, contact: CallableContact, view: View) = adapter.onSelect(contact)
        @JvmStatic fun onCallButtonClick(adapter: NewCallContactsAdapter, contact: CallableContact, view: View) = adapter.onSelect(contact)
    }
}
