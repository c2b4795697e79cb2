package app.tasks

import com.veldato.ChatActivity
import com.veldato.services.sendReactionMessage

/**
 * Sends a reaction message to the chat's contact through the activity's message service
 * and returns the service's result.
 */
suspend fun sendReactionCoroutine(activity: ChatActivity, messageId: String, emoji: String, replyToId: String, needsPacketSeq: Boolean): Result<Any?> {
    return activity.messageService.sendReactionMessage(
        activity.contactId, messageId, emoji, needsPacketSeq, replyToId
    )
}
