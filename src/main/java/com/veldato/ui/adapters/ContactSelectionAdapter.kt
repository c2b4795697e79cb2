package com.veldato.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Contact
import org.veldato.R

/** Contacts with a check box each; the checked ones gather in [selected]. */
class ContactSelectionAdapter(
    private val contacts: List<Contact>,
    val selected: MutableSet<Contact> = LinkedHashSet(),
) : RecyclerView.Adapter<ContactSelectionAdapter.ContactViewHolder>() {

    class ContactViewHolder(view: View, private val selected: MutableSet<Contact>) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.contactName)
        val check: CheckBox = view.findViewById(R.id.contactCheck)
        var contact: Contact? = null

        companion object {
            /** A tap on the row toggles its box. */
            @JvmStatic
            fun onViewClicked(holder: ContactViewHolder, view: View) {
                holder.check.isChecked = !holder.check.isChecked
            }

            @JvmStatic
            fun onContactCheckedChanged(selected: MutableSet<Contact>, contact: Contact, button: CompoundButton, checked: Boolean) {
                if (checked) selected.add(contact) else selected.remove(contact)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact_select, parent, false), selected)

    override fun getItemCount() = contacts.size

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        holder.contact = contact
        holder.name.text = contact.nickname ?: contact.displayName
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = contact in selected
        holder.check.setOnCheckedChangeListener { button, checked -> ContactViewHolder.onContactCheckedChanged(selected, contact, button, checked) }
        holder.itemView.setOnClickListener { ContactViewHolder.onViewClicked(holder, it) }
    }
}
