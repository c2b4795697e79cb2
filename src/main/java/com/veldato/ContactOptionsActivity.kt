package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.views.AvatarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** A contact's profile: name and nickname, keys, and the shared media. */
class ContactOptionsActivity : BaseActivity() {

    var contactId: Long = -1
    var currentNickname: String? = null
    var contactPublicKeyBase64: String = ""
    private var displayName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_options)
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        displayName = intent.getStringExtra("CONTACT_NAME") ?: ""
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.saveNicknameButton).setOnClickListener { saveNickname(findViewById(R.id.nicknameInput), displayName) }
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@ContactOptionsActivity, KeyManager.getInstance(this@ContactOptionsActivity).getDatabasePassphrase())
            val contact = withContext(Dispatchers.IO) { database.contactDao().getContactById(contactId) } ?: return@launch
            displayName = contact.displayName
            currentNickname = contact.nickname
            contactPublicKeyBase64 = contact.publicKeyBase64
            findViewById<AvatarView>(R.id.contactAvatar).apply {
                setName(contact.displayName)
                setPhotoBase64(contact.profilePictureBase64)
            }
            findViewById<TextView>(R.id.onionText).text = contact.messagingOnion ?: ""
            findViewById<EditText>(R.id.nicknameInput).setText(contact.nickname ?: "")
            updateNicknameUI(contact.displayName)
        }
    }

    fun updateNicknameUI(displayName: String) {
        findViewById<TextView>(R.id.contactNameText).text = currentNickname ?: displayName
        findViewById<TextView>(R.id.realNameText).text = if (currentNickname != null) displayName else ""
    }

    /** Keeps the typed nickname; an empty one clears it. */
    private fun saveNickname(input: EditText, displayName: String) {
        val nickname = input.text.toString().trim().ifEmpty { null }
        lifecycleScope.launch { AsyncTaskLambda(this@ContactOptionsActivity, displayName, nickname, 6).invoke(this) }
    }

    companion object {
        /** The nickname sheet's save: keeps the typed nickname and closes the sheet. */
        @JvmStatic
        fun `showContactOptionsMenu$lambda$7`(input: EditText, activity: ContactOptionsActivity, displayName: String, sheet: com.veldato.utils.GlassBottomSheetDialog, view: android.view.View) {
            activity.saveNickname(input, displayName)
            sheet.dismiss()
        }
    }
}
