/*
 * Deletes and resends chat messages for a ChatActivity. deleteMessage removes the local copy on
 * the IO dispatcher. For messages this user sent, it then starts a delete notification to the
 * contact in the activity's lifecycleScope without waiting for it, and refreshes the list on the
 * main thread. resendMessage asks MessageService to retry the message and refreshes the list only
 * if the retry succeeds. The last two helpers expose the pair returned by
 * resolveReactionTargetIds.
 */
package app.tasks

import com.veldato.services.sendDeleteMessage

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.veldato.ChatActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.services.MessageService
import com.veldato.utils.SecureWipe
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the database with KeyManager's passphrase and wipes a voice message's file before it
 * deletes the row by id.
 */
private suspend fun deleteMessageLocally(activity: ChatActivity, message: Message): Int {
    val dbPassphrase = KeyManager.getInstance(activity).getDatabasePassphrase()
    val database = VeldaToDatabase.getInstance(activity, dbPassphrase)

    // Secure-wipe voice file if present.
    if (message.messageType == "VOICE" && message.voiceFilePath != null) {
        try {
            val file = File(message.voiceFilePath)
            if (file.exists()) {
                SecureWipe.secureDeleteFile(file)
                file.name
            }
        } catch (e: Exception) {
            // A failed wipe is only logged, so the row is still deleted below.
            Log.e("ChatActivity", "Failed to securely wipe voice file", e)
        }
    }

    database.messageDao().deleteMessageById(message.id)
    return Log.d("ChatActivity", "Deleted message ${message.id}")
}

private suspend fun sendDeleteWireSync(activity: ChatActivity, message: Message) {
    try {
        // The pair's first and second values become the two target arguments of sendDeleteMessage.
        val targetIds = activity.resolveReactionTargetIds(message)
        activity.messageService.sendDeleteMessage(
            activity.contactId,
            targetIds.first,
            targetIds.second,
        )
    } catch (e: Exception) {
        // A failed send is only logged as a warning, because the local copy is already gone.
        Log.w("ChatActivity", "Failed to send delete wire sync", e)
    }
}

suspend fun deleteMessage(activity: ChatActivity, message: Message) {
    try {
        withContext(Dispatchers.IO) {
            deleteMessageLocally(activity, message)
        }

        // Only the sender's own deletions go to the contact. The launch does not block the
        // refresh, and it ends with the activity's lifecycle.
        if (message.isSentByMe) {
            val sendScope = activity.lifecycleScope
            sendScope.launch(Dispatchers.IO) {
                sendDeleteWireSync(activity, message)
            }
        }

        withContext(Dispatchers.Main) {
            fetchMessages(activity)
        }
    } catch (e: Exception) {
        // Errors from the local delete or the refresh are logged, and an error is shown on the
        // main thread.
        Log.e("ChatActivity", "Failed to delete message", e)
        withContext(Dispatchers.Main) {
            showError(activity, "Failed to delete message")
        }
    }
}

suspend fun resendMessage(activity: ChatActivity, message: Message) {
    try {
        message.messageId
        message.id
        val result = MessageService(activity).retryMessageNow(message.id)
        // On failure the function returns early, so the list is not refreshed.
        result.onFailure { return }

        withContext(Dispatchers.Main) {
            fetchMessages(activity)
        }
    } catch (e: Exception) {
        Log.e("ChatActivity", "Failed to resend message", e)
    }
}

suspend fun resolveReactionTargetText(activity: ChatActivity, message: Message): String {
    // Keeps only the second element of the resolved pair.
    return activity.resolveReactionTargetIds(message).second
}

suspend fun resolveReactionTargetPair(activity: ChatActivity, message: Message): Pair<String, String> {
    return activity.resolveReactionTargetIds(message)
}
