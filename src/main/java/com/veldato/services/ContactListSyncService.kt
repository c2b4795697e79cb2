package com.veldato.services

import android.content.Context
import android.util.Base64
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import org.json.JSONObject

/**
 * Tells friends where our latest contact-list backup is, so they can hand it back if this phone
 * is lost: a small note (0x22 blob) with the CID, signed with our key.
 */
class ContactListSyncService private constructor(context: Context) {

    private val context = context.applicationContext

    /** Sends the note to every friend that has a messaging onion; returns how many took it. */
    suspend fun broadcastToAllFriends(): Int {
        val cid = ContactListManager.getInstance(context).latestBackupCid() ?: return 0
        val keyManager = KeyManager.getInstance(context)
        val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
        val note = JSONObject().put("contact_list_cid", cid).put("ts", System.currentTimeMillis()).toString().toByteArray()
        val signature = RustBridge.signData(note, keyManager.getSigningKeyBytes())
        val payload = JSONObject()
            .put("note", Base64.encodeToString(note, Base64.NO_WRAP))
            .put("sig", Base64.encodeToString(signature, Base64.NO_WRAP))
            .toString().toByteArray()
        return database.contactDao().getAllContacts()
            .filter { !it.isBlocked && !it.messagingOnion.isNullOrBlank() }
            .count { RustBridge.sendMessageBlob(it.messagingOnion!!, payload, WIRE_CONTACT_LIST) }
    }

    companion object {
        const val WIRE_CONTACT_LIST: Byte = 0x22

        @Volatile
        private var instance: ContactListSyncService? = null

        @JvmStatic
        fun getInstance(context: Context): ContactListSyncService =
            instance ?: synchronized(this) { instance ?: ContactListSyncService(context).also { instance = it } }
    }
}
