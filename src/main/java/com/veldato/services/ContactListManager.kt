package com.veldato.services

import android.content.Context
import android.util.Base64
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import org.json.JSONArray
import org.json.JSONObject

/**
 * The encrypted backup of the contact list on IPFS: restoring from the seed can fetch it again,
 * since only the seed's key opens it.
 */
class ContactListManager private constructor(context: Context) {

    private val context = context.applicationContext

    /** Uploads the current contact list and returns its CID (also kept as the latest backup). */
    suspend fun backupToIPFS(): String {
        val keyManager = KeyManager.getInstance(context)
        val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
        val list = JSONArray()
        for (contact in database.contactDao().getAllContacts()) {
            list.put(
                JSONObject()
                    .put("displayName", contact.displayName)
                    .put("publicKey", contact.publicKeyBase64)
                    .put("x25519PublicKey", contact.x25519PublicKeyBase64)
                    .put("kyberPublicKey", contact.kyberPublicKeyBase64 ?: "")
                    .put("solanaAddress", contact.solanaAddress)
                    .put("friendRequestOnion", contact.friendRequestOnion)
                    .put("messagingOnion", contact.messagingOnion ?: "")
                    .put("voiceOnion", contact.voiceOnion ?: "")
                    .put("isDistressContact", contact.isDistressContact)
                    .put("isBlocked", contact.isBlocked)
            )
        }
        val nonce = RustBridge.randomBytes(24)
        val key = RustBridge.deriveKey(keyManager.getSigningKeyBytes(), "contact-list-backup", 32)
        val sealed = RustBridge.aeadEncrypt(list.toString().toByteArray(Charsets.UTF_8), null, nonce, key)
        val cid = IPFSManager.getInstance(context).upload(BACKUP_NAME, nonce + sealed)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CID, cid).apply()
        return cid
    }

    /** The CID of the latest backup, or null before the first one. */
    fun latestBackupCid(): String? = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CID, null)

    companion object {
        private const val BACKUP_NAME = "contact-list"
        private const val PREFS = "contact_list"
        private const val KEY_CID = "backup_cid"

        @Volatile
        private var instance: ContactListManager? = null

        @JvmStatic
        fun getInstance(context: Context): ContactListManager =
            instance ?: synchronized(this) { instance ?: ContactListManager(context).also { instance = it } }
    }
}
