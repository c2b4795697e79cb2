package app.tasks

import android.content.Context
import android.util.Log
import com.veldato.ChatActivity
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.SecureWipe
import java.io.File

/**
 * Bulk chat thread deletion.
 */
suspend fun ChatThreadDeleter(database: VeldaToDatabase, chatActivity: ChatActivity): Int {
    // Fetch file paths + types BEFORE DB delete
    val fileInfoList = database.messageDao().getDeleteInfoForContact(chatActivity.contactId)

    // Securely delete files from disk
    for (fileInfo in fileInfoList) {
        // Wiping is skipped when there is no path or the file is gone. Failures are logged so the
        // remaining files and the database delete still proceed.
        if (fileInfo.type == "VOICE" && fileInfo.filePath != null) {
            try {
                val voiceFile = File(fileInfo.filePath)
                if (voiceFile.exists()) {
                    SecureWipe.secureDeleteFile(voiceFile)
                }
            } catch (e: Exception) {
                Log.e("ChatActivity", "Failed to securely wipe voice file", e)
            }
        }
        // Delete encrypted images (try .enc first, then .img)
        if (fileInfo.type == "IMAGE") {
            try {
                // Images are found by their message id's file name under image_messages. The .enc file is preferred,
                // and .img is tried only when no .enc exists.
                val encImageFile = File(chatActivity.filesDir, "image_messages/${com.veldato.services.safeAttachmentFileName(fileInfo.messageId)}.enc")
                val legacyImageFile = File(chatActivity.filesDir, "image_messages/${com.veldato.services.safeAttachmentFileName(fileInfo.messageId)}.img")
                val imageFile = if (encImageFile.exists()) encImageFile else legacyImageFile
                if (imageFile.exists()) {
                    SecureWipe.secureDeleteFile(imageFile)
                }
            } catch (e: Exception) {
                Log.e("ChatActivity", "Failed to securely wipe image file", e)
            }
        }
    }

    // Delete all messages for this contact from database
    database.messageDao().deleteMessagesForContact(chatActivity.contactId)

    // Clean up pending_messages SharedPreferences entries for this contact
    val pm = chatActivity.getSharedPreferences("pending_messages", Context.MODE_PRIVATE)
    // Removes ping_*_onion entries whose stored value equals this contact's address. Entries for
    // other contacts are kept.
    val keysToRemove = pm.all.keys.filter { key ->
        key.startsWith("ping_") && key.endsWith("_onion") &&
            pm.getString(key, null) == chatActivity.contactAddress
    }
    // No editor is opened when nothing matches.
    if (keysToRemove.isNotEmpty()) {
        pm.edit().apply { keysToRemove.forEach { remove(it) } }.apply()
    }

    return Log.d("ChatActivity", "Thread deleted successfully")
}

/**
 * Renderable ping inbox entries for the chat's contact.
 */
suspend fun loadRenderablePings(database: VeldaToDatabase, chatActivity: ChatActivity) =
    database.pingInboxDao().getRenderableByContact(chatActivity.contactId)

/**
 * Reaction aggregates for the chat's contact, relative to the own public key.
 */
suspend fun loadReactionAggregates(database: VeldaToDatabase, chatActivity: ChatActivity) =
    database.messageReactionDao().getAggregatesForContact(chatActivity.contactId, chatActivity.myPubKeyBase64)

/**
 * The chat's contact record.
 */
suspend fun loadContact(database: VeldaToDatabase, chatActivity: ChatActivity) =
    database.contactDao().getContactById(chatActivity.contactId)
