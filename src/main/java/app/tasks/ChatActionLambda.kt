/*
 * Maps an integer kind to one chat-screen reaction, run when the object is invoked as a coroutine
 * block. Most branches show a toast: one also finishes the activity, one refreshes the message
 * list, and the fallback loads photos. The result is Unit except in the fallback.
 */
package app.tasks

import com.veldato.ChatActivity
import com.veldato.utils.ThemedToast
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Lambda host for a single ChatActivity UI handler.
 * 0 delete-failed, 1 chat-deleted(finish), 2 delete-chat-failed, 3 messages-changed,
 * 4 price-failed, 5 send-voice-failed, else loadRecentPhotos(20).
 */
class ChatActionLambda(
    private val activity: ChatActivity,
    private val kind: Int
) : Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * The scope and continuation are ignored. The body runs synchronously, and its value becomes
     * the block's result.
     */
    override fun invoke(scope: CoroutineScope, cont: Continuation<Any?>): Any? = invokeSuspend()
    private fun invokeSuspend(): Any? {
        // Any kind outside 0..5, negative included, reaches the fallback. The fallback returns
        // loadRecentPhotos' own value instead of Unit.
        when (kind) {
            0 -> {
                ThemedToast.show(activity, "Failed to delete message")
                return Unit
            }
            1 -> {
                ThemedToast.show(activity, "Chat deleted")
                activity.finish()
                return Unit
            }
            2 -> {
                ThemedToast.show(activity, "Failed to delete chat")
                return Unit
            }
            3 -> {
                // Rebinds every row because no changed range is passed.
                activity.messageAdapter.notifyDataSetChanged()
                return Unit
            }
            4 -> {
                ThemedToast.show(activity, "Failed to refresh price")
                return Unit
            }
            5 -> {
                ThemedToast.show(activity, "Failed to send voice message")
                return Unit
            }
            else -> return activity.loadRecentPhotos(20)
        }
    }
}
