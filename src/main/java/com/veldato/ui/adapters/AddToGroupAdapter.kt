/*
 * Lists contacts in item_contact rows and lets the user toggle them. The checked state is not
 * stored here: each bind asks isSelected, so a row's marker changes only when that row is bound
 * again. Taps go to onToggle through a ContactClickListener that is created on every bind.
 * CONTACT_DIFF matches contacts by id and compares their content by data equality, and
 * SelectedMembersAdapter uses it too.
 */
package com.veldato.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Contact
import com.veldato.views.AvatarView
import org.veldato.R

/** Contacts that can be added to a group; a tap selects one, the checked ones are shown marked. */
class AddToGroupAdapter(
    private val isSelected: (Contact) -> Boolean,
    private val onToggle: (Contact) -> Unit,
) : ListAdapter<Contact, AddToGroupAdapter.ContactViewHolder>(CONTACT_DIFF) {

    class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            /**
             * Both functions pass the contact to the given action and ignore the view, so a tap on
             * the row and a tap on the avatar have the same effect.
             */
            @JvmStatic fun onRowClick(action: (Contact) -> Unit, contact: Contact, view: View) = action(contact)
            @JvmStatic fun onSelectClick(action: (Contact) -> Unit, contact: Contact, view: View) = action(contact)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.contactName).text = contact.nickname ?: contact.displayName
        // The username line is reused as the selection marker. It is left empty for contacts that
        // are not selected.
        holder.itemView.findViewById<TextView>(R.id.contactUsername).text = if (isSelected(contact)) "✓ Selected" else ""
        holder.itemView.findViewById<AvatarView>(R.id.contactAvatar).apply {
            setName(contact.displayName)
            setPhotoBase64(contact.profilePictureBase64)
        }
        // The listeners are replaced on each bind, so a recycled row never acts on the contact it
        // showed before. The row's listener gets 0 and the avatar's gets 1.
        holder.itemView.setOnClickListener(ContactClickListener(onToggle, contact, 0))
        holder.itemView.findViewById<View>(R.id.contactAvatar).setOnClickListener(ContactClickListener(onToggle, contact, 1))
    }

    companion object {
        val CONTACT_DIFF = object : DiffUtil.ItemCallback<Contact>() {
            override fun areItemsTheSame(a: Contact, b: Contact) = a.id == b.id
            override fun areContentsTheSame(a: Contact, b: Contact) = a == b
        }
    }
}
