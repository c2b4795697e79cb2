/*
 * Deletes one chat thread and everything tied to its messages. Delete info is read before the rows
 * are removed, because each later cleanup step (ACK state, voice and image files, ReceivedId
 * entries) needs message ids, types and paths that vanish with the rows. Each cleanup step sits in
 * its own try block, so a failure is only logged and the next step still runs. The two message
 * queries are not wrapped, so their exceptions reach the caller. The database is vacuumed last.
 */
package app.tasks

import android.content.Context
import android.util.Log

import com.veldato.MainActivity
import com.veldato.database.VeldaToDatabase
import com.veldato.models.Chat
import com.veldato.services.MessageService

class ThreadDeleteTask(
        private val activity: MainActivity,
        private val database: VeldaToDatabase,
        private val chat: Chat,
) {
    suspend fun run(): Int {
        val context: Context = activity

        // Collect delete info before deletion
        val deleteInfo = database.messageDao().getDeleteInfoForContact(chat.id.toLong())
        // The ids are gathered once and shared by the ACK cleanup and the log counts below.
        val messageIds = deleteInfo.map { it.messageId }

        // Clear ACK state and gap timeout buffer for deleted messages
        try {
            val messageService = MessageService(context)
            messageService.clearAckStateForThread(messageIds)
            Log.d(
                    "MainActivity",
                    "Cleared ACK state for ${messageIds.size} message(s) on thread deletion"
            )

            // Clear gap timeout buffer for this contact
            MessageService.clearGapTimeoutBuffer(chat.id.toLong())
            Log.d("MainActivity", "Cleared gap timeout buffer for contact ${chat.id}")
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to clear ACK state or gap buffer", e)
        }

        // Securely delete all associated voice files
        deleteInfo.forEach { info ->
            if (info.type == "VOICE" && info.filePath != null) {
                try {
                    val file = java.io.File(info.filePath)
                    if (file.exists()) {
                        com.veldato.utils.SecureWipe.secureDeleteFile(file)
                        Log.d("MainActivity", "Securely wiped voice file: ${file.name}")
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to securely wipe voice file", e)
                }
            }

            // Securely delete encrypted image file
            if (info.type == "IMAGE") {
                try {
                    val encryptedFile =
                            java.io.File(context.filesDir, "image_messages/${com.veldato.services.safeAttachmentFileName(info.messageId)}.enc")
                    val legacyFile = java.io.File(context.filesDir, "image_messages/${com.veldato.services.safeAttachmentFileName(info.messageId)}.img")
                    // The .enc name is tried first and the .img name only as a fallback, so when
                    // both files exist for a message only the .enc file is wiped.
                    val imageFile =
                            if (encryptedFile.exists()) encryptedFile
                            else if (legacyFile.exists()) legacyFile else null

                    if (imageFile != null && imageFile.exists()) {
                        com.veldato.utils.SecureWipe.secureDeleteFile(imageFile)
                        Log.d("MainActivity", "Securely wiped image file: ${imageFile.name}")
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to securely wipe image file", e)
                }
            }
        }

        // Clear ReceivedId entries for deleted messages
        try {
            // Entries go under three keys, for example ping id "a1" on message "m1" removes "a1",
            // "pong_a1" and "m1". Messages with a null ping id keep their entries.
            deleteInfo.forEach { info ->
                if (info.pingId != null) {
                    database.receivedIdDao().deleteById(info.pingId)
                    database.receivedIdDao().deleteById("pong_${info.pingId}")
                    // Also delete by message ID
                    database.receivedIdDao().deleteById(info.messageId)
                }
            }
            Log.d(
                    "MainActivity",
                    "Cleared ReceivedId entries for ${messageIds.size} message(s) on thread deletion"
            )
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to clear ReceivedId entries", e)
        }

        // Now delete from database
        database.messageDao().deleteMessagesForContact(chat.id.toLong())

        android.util.Log.d(
                "MainActivity",
                "Thread deleted: ${deleteInfo.size} message(s) for contact ${chat.nickname}"
        )

        // Vacuum database
        return try {
            // VACUUM rebuilds the SQLite file so pages freed by the deletion are released rather
            // than left in the file. A failure here is only logged.
            database.openHelper.writableDatabase.execSQL("VACUUM")
            android.util.Log.d("MainActivity", "Database vacuumed after thread deletion")
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "Failed to vacuum database", e)
        }
    }
}
