/*
 * Shows group-invite feedback for a GroupChatActivity: case 0 only toasts the display names of the
 * given contacts, and any other case opens a multi-choice dialog over those names. The dialog's
 * checkbox listener keeps the picked names in a list. The Add button maps those names back to
 * contacts and hands them to AddGroupMembersJob.
 */
package app.tasks

import androidx.lifecycle.lifecycleScope
import com.veldato.GroupChatActivity
import com.veldato.database.entities.Contact
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch

class GroupInviteAction(private val caseIndex: Int, private val contacts: List<Contact>, private val activity: GroupChatActivity) {
    suspend operator fun invoke() {
        when (caseIndex) {
                0 -> {
                    // For contacts named Ann and Bo the toast reads "Invited: Ann, Bo".
                    val contactNames = contacts.joinToString(", ") { it.displayName }
                    ThemedToast.show(activity, "Invited: $contactNames")
                }
                else -> {
                    // Show dialog to select contacts to add to group
                    if (contacts.isEmpty()) {
                        ThemedToast.show(activity, "No contacts available. Add friends first!")
                        // Returning here means a dialog with no rows is never built.
                        return
                    }

                    val contactNames = contacts.map { it.displayName }.toTypedArray()
                    // Holds names rather than contacts, so the Add handler matches contacts by
                    // display name.
                    val selectedItems = mutableListOf<String>()

                    val builder = GlassDialog.builder(activity)
                            .setTitle("Add Members to Group")
                            .setMultiChoiceItems(contactNames, null) { _, which, isChecked ->
                                // Track selected contacts
                                val selectedName = contactNames[which]
                                if (isChecked) {
                                    // The contains check keeps a name from being added twice when
                                    // its box is checked again.
                                    if (!selectedItems.contains(selectedName)) {
                                        selectedItems.add(selectedName)
                                    }
                                } else {
                                    // Unchecking removes one occurrence of the name, which undoes
                                    // the single add above.
                                    selectedItems.remove(selectedName)
                                }
                            }
                            .setPositiveButton("Add") { _, _ ->
                                if (selectedItems.isNotEmpty()) {
                                    // The selected contacts are invited once the member cap allows them.
                                    val selected = contacts.filter { it.displayName in selectedItems }
                                    // The dialog callback is not a coroutine, so the job is
                                    // launched in the activity's lifecycleScope, which cancels it
                                    // when the activity is destroyed.
                                    activity.lifecycleScope.launch { AddGroupMembersJob(0, activity, selected, activity.groupId).run() }
                                } else {
                                    ThemedToast.show(activity, "No contacts selected")
                                }
                            }
                            .setNegativeButton("Cancel", null)
                    GlassDialog.show(builder.create())
                }
            }
    }
}
