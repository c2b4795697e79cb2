/*
 * Deletes the chat entries named by a set of string keys. Ping keys remove ping inbox rows and set
 * changedFlag. Message ids are looked up first so a voice message's file can be securely wiped
 * before its database row is deleted.
 */
package app.tasks

import android.util.Log
import com.veldato.ChatActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.SecureWipe
import java.io.File
import kotlin.jvm.internal.Ref

internal class DeleteMessagesTask(
    private val activity: ChatActivity,
    private val allKeys: Set<String>,
    private val changedFlag: Ref.BooleanRef
) {
    suspend fun run(): Int {
        val database = VeldaToDatabase.getInstance(
            activity,
            KeyManager.getInstance(activity).databasePassphrase
        )

        // Keys prefixed with "ping:" refer to ping inbox entries, all others to message ids.
        val pingKeys = allKeys.filter { it.startsWith("ping:") }.map { it.removePrefix("ping:") }
        // Keys that are neither prefixed nor numeric are dropped by toLongOrNull, so "42" becomes
        // id 42 while "abc" is skipped.
        val messageKeys = allKeys.filter { !it.startsWith("ping:") }.mapNotNull { it.toLongOrNull() }

        // changedFlag is set only here, so deleting messages alone leaves it unchanged.
        pingKeys.forEach { database.pingInboxDao().delete(it); changedFlag.element = true }

        messageKeys.forEach { id ->
            val msg = database.messageDao().getMessageById(id)
            // An id with no stored message gives null, so the wipe is skipped but
            // deleteMessageById still runs.
            if (msg?.messageType == "VOICE") {
                msg.voiceFilePath?.let {
                    // A failed wipe is only logged, and the row below is deleted anyway, so the
                    // record can go while the file stays.
                    try {
                        val file = File(it)
                        if (file.exists()) {
                            SecureWipe.secureDeleteFile(file)
                        }
                    } catch (e: Exception) {
                        Log.e("ChatActivity", "Failed to securely wipe voice file", e)
                    }
                }
            }
            database.messageDao().deleteMessageById(id)
        }

        return Log.d("ChatActivity", "Deleted ${messageKeys.size} messages")
    }
}
