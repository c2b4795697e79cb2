/*
 * Shows the members picked so far in the shared item_contact layout. It reuses
 * AddToGroupAdapter.CONTACT_DIFF, so contacts match by id in both lists. Each bind sets the name
 * and the avatar initial, clears the username line and wires a tap to onRemove through a
 * ContactClickListener given the number 2.
 */
package com.veldato.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Contact
import com.veldato.views.AvatarView
import org.veldato.R

/** The members picked so far for a new group; a tap removes one. */
class SelectedMembersAdapter(private val onRemove: (Contact) -> Unit) :
    ListAdapter<Contact, SelectedMembersAdapter.MemberViewHolder>(AddToGroupAdapter.CONTACT_DIFF) {

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            @JvmStatic fun onMemberClick(action: (Contact) -> Unit, contact: Contact, view: View) = action(contact)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val contact = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.contactName).text = contact.nickname ?: contact.displayName
        // This is cleared because AddToGroupAdapter writes its selection marker into the same
        // view.
        holder.itemView.findViewById<TextView>(R.id.contactUsername).text = ""
        // Only the name is given, with no photo, so the avatar shows the initial unless a photo
        // remains from earlier use of the view.
        holder.itemView.findViewById<AvatarView>(R.id.contactAvatar).setName(contact.displayName)
        holder.itemView.setOnClickListener(ContactClickListener(onRemove, contact, 2))
    }
}
