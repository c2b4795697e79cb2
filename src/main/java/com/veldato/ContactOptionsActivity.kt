/*
 * Shows one contact's profile and lets the user change the nickname, block or unblock them, mark
 * them as a distress contact, delete them, and switch between the media and voice tabs. onCreate
 * reads the id and name extras and wires the buttons to listener objects. It then loads the
 * contact and fills the avatar, onion address, names and safety buttons, and only after that
 * starts the media and voice loaders. The isBlocked and isDistressContact fields are shared state:
 * the toggle handlers flip them first, then saveToggle writes them to the database, refreshes the
 * button labels and runs a sync job on IO. Deleting a contact wipes its message files, removes its
 * rows, starts a backup task and closes the screen.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import app.tasks.ChatPopupClickListener
import app.tasks.ContactBlockSyncTask
import app.tasks.ContactOptionsActionListener
import app.tasks.ContactOptionsClickListener
import app.tasks.ContactOptionsClickListener2
import app.tasks.PostDeleteBackupTask
import app.tasks.SyncAfterDistressToggle
import app.tasks.VoiceContentLoader
import app.tasks.loadMediaContent
import com.veldato.services.safeAttachmentFileName
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.SecureWipe
import com.veldato.utils.ThemedToast
import java.io.File
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.views.AvatarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** A contact's profile: name and nickname, keys, and the shared media. */
class ContactOptionsActivity : BaseActivity() {

    /**
     * Holds -1 when the CONTACT_ID extra is missing; the toggle and delete handlers use whatever
     * id is stored here.
     */
    var contactId: Long = -1
    /**
     * Null means there is no nickname, so only the display name is shown; this value also fills
     * the nickname sheet's input.
     */
    var currentNickname: String? = null
    /**
     * Set from the loaded contact, and stays empty if no contact has this id.
     */
    var contactPublicKeyBase64: String = ""
    /**
     * Starts as the name extra and is replaced by the stored display name once the contact loads;
     * the block, distress and delete listeners are built before that load, so they keep the
     * extra's value.
     */
    private var displayName: String = ""
    /**
     * Copies of the stored flags; the handlers flip these before writing to the database, so the
     * toast and the button labels already use the new value.
     */
    var isBlocked = false
    var isDistressContact = false
    /**
     * Lazy, so findViewById runs only after setContentView; tabs and panels are paired by index,
     * media first and voice second.
     */
    private val tabs by lazy { listOf<View>(findViewById(R.id.mediaTab), findViewById(R.id.voiceTab)) }
    private val panels by lazy { listOf<View>(findViewById(R.id.mediaPanel), findViewById(R.id.voicePanel)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_options)
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        displayName = intent.getStringExtra("CONTACT_NAME") ?: ""
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.nicknameButton).setOnClickListener { showContactOptionsMenu() }
        findViewById<View>(R.id.blockButton).setOnClickListener(ContactOptionsClickListener2(this, displayName, 0))
        findViewById<View>(R.id.distressButton).setOnClickListener(ContactOptionsClickListener2(this, displayName, 1))
        findViewById<View>(R.id.deleteContactButton).setOnClickListener(ContactOptionsClickListener2(this, displayName, 2))
        // Each tab's listener gets both lists and that tab's own index.
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener(ContactOptionsActionListener(tabs, panels, this, index)) }
        // The media tab is the one shown first.
        selectTab(tabs, panels, 0)
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@ContactOptionsActivity, KeyManager.getInstance(this@ContactOptionsActivity).getDatabasePassphrase())
            // If no contact has this id, the coroutine stops here and the names, avatar and safety
            // labels keep whatever the layout gave them.
            val contact = withContext(Dispatchers.IO) { database.contactDao().getContactById(contactId) } ?: return@launch
            displayName = contact.displayName
            currentNickname = contact.nickname
            contactPublicKeyBase64 = contact.publicKeyBase64
            findViewById<AvatarView>(R.id.contactAvatar).apply {
                setName(contact.displayName)
                setPhotoBase64(contact.profilePictureBase64)
            }
            findViewById<TextView>(R.id.onionText).text = contact.messagingOnion ?: ""
            // Runs after currentNickname has been set from the stored row, so a stored nickname
            // takes the title.
            updateNicknameUI(contact.displayName)
            isBlocked = contact.isBlocked
            isDistressContact = contact.isDistressContact
            updateSafetyUI()
            // Both loaders start only after a contact has been found.
            loadMediaContent(this@ContactOptionsActivity)
            VoiceContentLoader(this@ContactOptionsActivity).load()
        }
    }

    private fun updateSafetyUI() {
        // Each label names the action the next tap would take, so a blocked contact shows Unblock.
        findViewById<TextView>(R.id.blockButton).setText(if (isBlocked) R.string.unblock else R.string.block)
        findViewById<TextView>(R.id.distressButton).setText(if (isDistressContact) R.string.remove_distress_contact else R.string.mark_distress_contact)
    }

    /**
     * Opens the database with the passphrase from KeyManager on every call, the same way onCreate
     * does.
     */
    private fun database() = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())

    fun updateNicknameUI(displayName: String) {
        // With the nickname 'Doc', the title shows 'Doc' and the second line shows the display
        // name; with no nickname, the title shows the display name and the second line is blank.
        findViewById<TextView>(R.id.contactNameText).text = currentNickname ?: displayName
        findViewById<TextView>(R.id.realNameText).text = if (currentNickname != null) displayName else ""
    }

    /** The nickname sheet: the current nickname to change, and Save. */
    private fun showContactOptionsMenu() {
        val sheet = GlassBottomSheetDialog(this)
        // The input starts with the current nickname, so saving without edits keeps it.
        val input = EditText(this).apply { setText(currentNickname ?: ""); setHint(R.string.nickname) }
        val save = TextView(this).apply { setText(R.string.save); setPadding(0, 24, 0, 24) }
        save.setOnClickListener(ChatPopupClickListener(input, this, displayName, sheet))
        sheet.setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48); addView(input); addView(save) })
        sheet.show()
    }

    /** Keeps the typed nickname; an empty one clears it. */
    private fun saveNickname(input: EditText, displayName: String) {
        // Input made only of whitespace counts as empty and becomes null, which clears the
        // nickname.
        val nickname = input.text.toString().trim().ifEmpty { null }
        lifecycleScope.launch { AsyncTaskLambda(this@ContactOptionsActivity, displayName, nickname, 6).invoke(this) }
    }

    companion object {
        /** The chosen tab is shown at full strength and its panel shown; the others are dimmed and hidden. */
        private fun selectTab(tabs: List<*>, panels: List<*>, index: Int) {
            // Entries are cast to View, so both lists must hold views only; an index with no
            // matching entry dims every tab and hides every panel.
            tabs.forEachIndexed { i, tab -> (tab as View).alpha = if (i == index) 1f else 0.5f }
            panels.forEachIndexed { i, panel -> (panel as View).visibility = if (i == index) View.VISIBLE else View.GONE }
        }

        /**
         * Each of these handlers ignores the activity and the view and selects a fixed index.
         */
        @JvmStatic fun onFirstListOptionClick(tabs: List<*>, panels: List<*>, activity: ContactOptionsActivity, view: View) = selectTab(tabs, panels, 0)
        @JvmStatic fun onSecondListOptionClick(tabs: List<*>, panels: List<*>, activity: ContactOptionsActivity, view: View) = selectTab(tabs, panels, 1)
        @JvmStatic fun onThirdListOptionClick(tabs: List<*>, panels: List<*>, activity: ContactOptionsActivity, view: View) = selectTab(tabs, panels, 2)
        @JvmStatic fun onFourthListOptionClick(tabs: List<*>, panels: List<*>, activity: ContactOptionsActivity, view: View) = selectTab(tabs, panels, 3)
        @JvmStatic fun onFifthListOptionClick(tabs: List<*>, panels: List<*>, activity: ContactOptionsActivity, view: View) = selectTab(tabs, panels, 4)

        /** Saves a toggled flag and shows it, then backs up and shares the contact list through sync. */
        private fun saveToggle(activity: ContactOptionsActivity, save: suspend (VeldaToDatabase) -> Unit, sync: suspend () -> Any) {
            activity.lifecycleScope.launch {
                // save runs in the lifecycle scope's context, which is the main thread by default;
                // only sync is moved to the IO dispatcher.
                save(activity.database())
                // The labels refresh after the write returns, using the flag that was already
                // flipped.
                activity.updateSafetyUI()
                // Sync runs last, after the new value has been stored.
                withContext(Dispatchers.IO) { sync() }
            }
        }

        /** Block or unblock: a blocked contact's messages and pings are dropped; the backup and contacts are updated. */
        @JvmStatic
        fun A(activity: ContactOptionsActivity, name: String, view: View) {
            // The flag is flipped before saving so the toast and the stored value agree: a contact
            // that was not blocked becomes blocked, and the toast reads '<name> blocked'.
            activity.isBlocked = !activity.isBlocked
            ThemedToast.show(activity, if (activity.isBlocked) "$name blocked" else "$name unblocked")
            saveToggle(activity, { it.contactDao().updateBlockedStatus(activity.contactId, activity.isBlocked) }) { ContactBlockSyncTask(activity).run() }
        }

        /** Marks or unmarks a distress contact, who gets this phone's duress alerts; the backup and contacts are updated. */
        @JvmStatic
        fun n(activity: ContactOptionsActivity, name: String, view: View) {
            // No toast is shown here; the flipped value is saved and displayed through saveToggle.
            activity.isDistressContact = !activity.isDistressContact
            saveToggle(activity, { it.contactDao().updateDistressContactStatus(activity.contactId, activity.isDistressContact) }) { SyncAfterDistressToggle(activity)() }
        }

        /** Asks before deleting the contact and the chat. */
        @JvmStatic
        fun z(activity: ContactOptionsActivity, name: String, view: View) {
            val sheet = GlassBottomSheetDialog(activity)
            val root = activity.layoutInflater.inflate(R.layout.bottom_sheet_delete_contact, null)
            // The confirm and cancel listeners are told apart by argument order; the contact id is
            // passed as text and parsed back when the delete runs.
            root.findViewById<View>(R.id.confirmDeleteButton).setOnClickListener(ContactOptionsClickListener(sheet, activity, activity.contactId.toString()))
            root.findViewById<View>(R.id.cancelDeleteButton).setOnClickListener(ContactOptionsClickListener(activity, activity.contactId.toString(), sheet))
            sheet.setContentView(root)
            sheet.show()
        }

        /** Deletes the contact with its messages and their files, then backs up and shares the contact list without it. */
        @JvmStatic
        fun onSheetFirstOptionClick(activity: ContactOptionsActivity, contactId: String, sheet: GlassBottomSheetDialog, view: View) {
            sheet.dismiss()
            activity.lifecycleScope.launch {
                val database = activity.database()
                withContext(Dispatchers.IO) {
                    // The id text came from Long.toString, so toLong reads it back; if no contact
                    // matches, the IO block ends without deleting anything, but the screen still
                    // closes.
                    val contact = database.contactDao().getContactById(contactId.toLong()) ?: return@withContext
                    // Files are wiped while the message rows still exist to list them: each
                    // message's own file when it has a path, plus its encrypted copy under
                    // image_messages, named from the message id.
                    for (info in database.messageDao().getDeleteInfoForContact(contact.id)) {
                        info.filePath?.let { SecureWipe.secureDeleteFile(File(it)) }
                        SecureWipe.secureDeleteFile(File(activity.filesDir, "image_messages/${safeAttachmentFileName(info.messageId)}.enc"))
                    }
                    database.messageDao().deleteMessagesForContact(contact.id)
                    database.contactDao().deleteContact(contact)
                    // The backup task starts after both deletions, so it runs on a contact list
                    // without this contact.
                    PostDeleteBackupTask(activity).execute()
                }
                // Runs back in the lifecycle scope's context after the IO block, whether or not a
                // contact was found.
                activity.finish()
            }
        }

        @JvmStatic
        fun onSheetSecondOptionClick(activity: ContactOptionsActivity, contactId: String, sheet: GlassBottomSheetDialog, view: View) = sheet.dismiss()

        /** The nickname sheet's save: keeps the typed nickname and closes the sheet. */
        @JvmStatic
        fun `showContactOptionsMenu$lambda$7`(input: EditText, activity: ContactOptionsActivity, displayName: String, sheet: GlassBottomSheetDialog, view: View) {
            // saveNickname reads the input's text at once, before the sheet closes, so dismissing
            // the sheet does not lose the typed value.
            activity.saveNickname(input, displayName)
            sheet.dismiss()
        }
    }
}
