/*
 * Forwards a checkbox or switch toggle to one of three static handlers, chosen by kind. Kind 0 is
 * a pending friend request, 1 is a settings toggle, and any other value is contact selection
 * backed by a mutable set. Each branch casts first and second to the types its handler expects, so
 * a mismatched pair throws ClassCastException only when the button is toggled.
 */
package app.tasks

import android.widget.CompoundButton
import com.veldato.AddFriendActivity
import com.veldato.SettingsActivity
import com.veldato.database.entities.Contact
import com.veldato.models.PendingFriendRequest
import com.veldato.ui.adapters.ContactSelectionAdapter

// Shared checked-change listener; kind selects which handler receives the captured values
class CheckedChangeHandler(private val first: Any, private val kind: Int, private val second: Any) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> AddFriendActivity.onFriendRequestCheckedChanged(first as AddFriendActivity, second as PendingFriendRequest, button, isChecked)
            // Unlike branch 0, the activity comes second here, and first is cast to t.
            1 -> SettingsActivity.onSettingCheckedChanged(first as kotlin.jvm.internal.t, second as SettingsActivity, button, isChecked)
            else -> ContactSelectionAdapter.ContactViewHolder.onContactCheckedChanged(first as MutableSet<Contact>, second as Contact, button, isChecked)
        }
    }
}
