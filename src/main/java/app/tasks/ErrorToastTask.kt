package app.tasks

import com.veldato.ChatActivity
import com.veldato.utils.ThemedToast

// Shows an error toast: kind 0 for a failed message load, any other kind for a generic error.

class ErrorToastTask(private val kind: Int, private val ctx: ChatActivity, private val e: Exception) {
    suspend fun run(): Unit {
        // Only kind 0 mentions loading; a null e.message prints as "null".
        if (kind == 0) {
            ThemedToast.show(ctx, "Failed to load messages: ${e.message}")
        } else {
            ThemedToast.show(ctx, "Error: ${e.message}")
        }
    }
}
