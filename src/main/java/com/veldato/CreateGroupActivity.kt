/*
 * Builds a group from a name, an optional icon chosen as an image, and a list of chosen contacts,
 * then passes the name to a background job. selectedMembers is the one list of picks: adding skips
 * a contact whose id is already there, and removing takes out one contact or clears them all. Each
 * of these changes goes through updateSelectedMembersUI, which submits a name-sorted copy and
 * updates the count. A picked image is passed to groupManager.compressAvatarForCrdt, and the
 * returned string is kept and shown on the avatar. A PRESELECTED_CONTACT_ID extra starts the list
 * with that contact.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.AsyncTaskLambda
import app.tasks.CreateGroupClickListener
import app.tasks.GroupMemberSelector
import com.veldato.database.entities.Contact
import com.veldato.ui.adapters.AddToGroupAdapter
import com.veldato.ui.adapters.SelectedMembersAdapter
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import com.veldato.views.AvatarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** A new group: its name, an optional icon and the contacts to invite. */
class CreateGroupActivity : GroupScreenActivity() {

    /**
     * Kept in the order contacts were picked, while the adapter gets a sorted copy;
     * onContactSelected keeps duplicates out by comparing ids.
     */
    val selectedMembers = ArrayList<Contact>()
    var selectedGroupIcon: String? = null
    lateinit var createGroupButton: Button
    private val membersAdapter = SelectedMembersAdapter { onRemoveMember(it) }
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; a cancelled pick gives null and changes nothing.
     */
    private val pickIcon = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            selectedGroupIcon = groupManager.compressAvatarForCrdt(uri.toString())
            findViewById<AvatarView>(R.id.groupAvatarView).setPhotoBase64(selectedGroupIcon)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        createGroupButton = findViewById(R.id.createGroupButton)
        findViewById<RecyclerView>(R.id.membersList).apply {
            layoutManager = LinearLayoutManager(this@CreateGroupActivity)
            adapter = membersAdapter
        }
        findViewById<View>(R.id.addMemberButton).setOnClickListener(CreateGroupClickListener(this, 0))
        findViewById<View>(R.id.removeMembersButton).setOnClickListener(CreateGroupClickListener(this, 1))
        findViewById<View>(R.id.groupAvatarView).setOnClickListener(CreateGroupClickListener(this, 2))
        createGroupButton.setOnClickListener(CreateGroupClickListener(this, 3))
        findViewById<View>(R.id.backButton).setOnClickListener(CreateGroupClickListener(this, 4))
        // A group started from a contact's chat row ("Add to a cell") begins with that contact.
        val preselected = intent.getLongExtra("PRESELECTED_CONTACT_ID", -1L)
        // -1 means the extra is absent, and any id of 0 or more starts the selector with that
        // single id.
        if (preselected >= 0) lifecycleScope.launch { GroupMemberSelector(1, this@CreateGroupActivity, setOf(preselected)).run() }
    }

    private fun onRemoveMember(contact: Contact) {
        // remove relies on Contact equality and takes out the first entry equal to the tapped one.
        selectedMembers.remove(contact)
        updateSelectedMembersUI()
    }

    fun updateSelectedMembersUI() {
        // Sorting lowercased names keeps case out of the order; the cast holds because
        // contactSelector returns a String.
        membersAdapter.submitList(selectedMembers.sortedBy { contactSelector(it) as String })
        // Three picks show as '3 selected'.
        findViewById<TextView>(R.id.membersLabel).text = "${selectedMembers.size} selected"
    }

    companion object {
        @JvmStatic
        fun contactSelector(contact: Contact): Any = contact.displayName.lowercase()

        @JvmStatic
        fun onContactSelected(activity: CreateGroupActivity, contact: Contact): Any {
            // A second pick with the same id leaves the list unchanged, but the UI is still
            // refreshed.
            if (activity.selectedMembers.none { it.id == contact.id }) activity.selectedMembers.add(contact)
            activity.updateSelectedMembersUI()
            return Unit
        }

        /** A sheet of contacts not yet picked. */
        @JvmStatic
        fun onAddMemberClicked(activity: CreateGroupActivity, view: View) {
            activity.lifecycleScope.launch {
                // Contacts already picked are left out of the sheet, matched by id.
                val contacts = withContext(Dispatchers.IO) { activity.database.contactDao().getAllContacts() }
                    .filter { c -> activity.selectedMembers.none { it.id == c.id } }
                val sheet = GlassBottomSheetDialog(activity)
                val list = RecyclerView(activity)
                list.layoutManager = LinearLayoutManager(activity)
                // The first callback returns false for every contact; picking one adds it through
                // onContactSelected and closes the sheet.
                val adapter = AddToGroupAdapter({ false }, { onContactSelected(activity, it); sheet.dismiss() })
                list.adapter = adapter
                adapter.submitList(contacts.sortedBy { contactSelector(it) as String })
                sheet.setContentView(list)
                sheet.show()
            }
        }

        @JvmStatic
        fun onRemoveMemberClicked(activity: CreateGroupActivity, view: View) {
            // This clears every pick at once, not just one.
            activity.selectedMembers.clear()
            activity.updateSelectedMembersUI()
        }

        /**
         * Any image type is offered to the picker.
         */
        @JvmStatic
        fun onPickAvatarClicked(activity: CreateGroupActivity, view: View) = activity.pickIcon.launch("image/*")

        /** Creates the group and invites the picked members. */
        @JvmStatic
        fun onInviteClicked(activity: CreateGroupActivity, view: View) {
            val name = activity.findViewById<EditText>(R.id.groupNameInput).text.toString().trim()
            // An empty or whitespace-only name stops here, before the button changes.
            if (name.isEmpty()) {
                ThemedToast.show(activity, "Enter a group name")
                return
            }
            // The button is disabled, dimmed and relabelled before the job starts, so a second tap
            // cannot start a second creation.
            activity.createGroupButton.isEnabled = false
            activity.createGroupButton.alpha = 0.5f
            activity.createGroupButton.text = "Creating..."
            activity.lifecycleScope.launch { AsyncTaskLambda(name, activity).invoke(this) }
        }

        @JvmStatic
        fun onBackClicked(activity: CreateGroupActivity, view: View) = activity.finish()
    }
}
