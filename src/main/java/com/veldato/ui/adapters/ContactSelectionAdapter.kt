package com.veldato.ui.adapters

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/** Holds the contact-selection row that the first-commit ActivityClickListener (kind 24) toggles; no screen lists one yet. */
class ContactSelectionAdapter {

    class ContactViewHolder(val check: CheckBox) : RecyclerView.ViewHolder(check) {
        companion object {
            /** A tap on the row toggles its box. */
            @JvmStatic
            fun onViewClicked(holder: ContactViewHolder, view: View) {
                holder.check.isChecked = !holder.check.isChecked
            }
        }
    }
}
