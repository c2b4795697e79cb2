/*
 * Runs one of four chat jobs for a message id, chosen by kind: 0 claims an inbox entry for manual
 * download and stamps it with the current time, 1 loads an edited image and sends it after a size
 * check, 2 fetches the stored message, and any other value sends a sticker. run returns whatever
 * the chosen branch yields. In the image and sticker paths, errors are shown as toasts and are not
 * rethrown.
 */
package app.tasks

import android.util.Log
import com.veldato.ChatActivity
import com.veldato.utils.ThemedToast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatSendCoroutine(
    private val kind: Int,
    private val activity: ChatActivity,
    private val messageId: String
) {

    suspend fun run(): Any? = when (kind) {
        0 -> acceptSplitMessage(messageId)
        1 -> sendEditedImage()
        2 -> activity.database.messageDao().getMessageByMessageId(messageId)
        else -> sendStickerCoroutine(messageId)
    }

    private suspend fun acceptSplitMessage(messageId: String) =
        activity.database.pingInboxDao().claimForManualDownload(messageId, System.currentTimeMillis())

    private suspend fun sendEditedImage() {
        try {
            ThemedToast.show(activity, "Sending image...")

            // Loading runs on Dispatchers.IO, so the calling dispatcher is not blocked by file
            // work.
            val finalImageBytes = withContext(Dispatchers.IO) {
                activity.loadEditedImage(messageId)
            }

            if (finalImageBytes == null) {
                ThemedToast.show(activity, "Failed to process image")
                return
            }

            // Integer division rounds down, so the limit is only hit at 4097 KB. An image of
            // 4,195,327 bytes gives 4096 and is still sent, while 4,195,328 bytes gives 4097 and
            // is rejected.
            val sizeKb = finalImageBytes.size / 1024
            if (sizeKb > 4096) {
                ThemedToast.show(activity, "Image too large (${sizeKb}KB). Max 4MB.")
                return
            }

            activity.sendImageMessage(finalImageBytes)

        } catch (e: Exception) {
            Log.e("ChatActivity", "Failed to send edited image", e)
            ThemedToast.show(activity, "Failed to send image: ${e.message}")
        }
    }
    private suspend fun sendStickerCoroutine(stickerMessageId: String) {
        try {
            val messageService = activity.messageService
            val contactId = activity.contactId
            val sendResult = messageService.sendStickerMessage(
                contactId,
                stickerMessageId,
                ChatMessageRouter(activity, 17)
            )
            // Only a failure result reaches the user. Success is just logged.
            when {
                sendResult.isFailure -> {
                    ThemedToast.show(activity, "Failed to send sticker")
                    return
                }
                else -> {
                    Log.i("ChatActivity", "Sticker sent: $stickerMessageId")
                }
            }
        } catch (e: CancellationException) {
            // This clause must stay before the Exception clause, because CancellationException is
            // itself an Exception and would otherwise trigger the failure toast.
            Log.d("ChatActivity", "Sticker message coroutine cancelled, but retry worker will handle delivery")
            // Don't show error or mark as failed - retry worker will handle it
        } catch (e: Exception) {
            Log.e("ChatActivity", "Failed to send sticker", e)
            ThemedToast.show(activity, "Failed to send sticker")
        }
    }

}
