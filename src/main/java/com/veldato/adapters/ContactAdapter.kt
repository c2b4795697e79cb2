/*
 * Shows contacts sorted by the name each row displays. The constructor keeps only Contact entries
 * and sorts them once, so the list is fixed for the adapter's lifetime. A row tap goes through
 * handleContactClick to the callback.
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.models.Contact
import com.veldato.views.AvatarView
import org.veldato.R

/** The contacts list: name (nickname first) and avatar; a tap hands the contact on. */
class ContactAdapter(
    contacts: List<*>,
    private val onContactClick: (Contact) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * filterIsInstance drops every entry that is not a Contact. Sorting is on the lowercased
     * displayed name, so "bob" and "Bob" sort together.
     */
    private val contacts = contacts.filterIsInstance<Contact>().sortedBy { (it.nickname ?: it.name).lowercase() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)) {}

    override fun getItemCount() = contacts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = contacts[position]
        holder.itemView.findViewById<TextView>(R.id.contactName).text = contact.nickname ?: contact.name
        // The username line shows only when a nickname replaces it above; otherwise it would
        // repeat the title.
        holder.itemView.findViewById<TextView>(R.id.contactUsername).text = if (contact.nickname != null) contact.name else ""
        holder.itemView.findViewById<AvatarView>(R.id.contactAvatar).apply {
            // The avatar uses the contact's own name even when a nickname is shown.
            setName(contact.name)
            if (contact.profilePhotoBase64 != null) setPhotoBase64(contact.profilePhotoBase64) else clearPhoto()
        }
        holder.itemView.setOnClickListener { handleContactClick(this, contact, it) }
    }

    companion object {
        @JvmStatic
        fun handleContactClick(adapter: ContactAdapter, contact: Contact, view: View) = adapter.onContactClick(contact)
    }
}
