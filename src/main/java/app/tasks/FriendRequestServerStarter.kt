/*
 * Starts the friend request server for MainActivity and swallows every failure: a failed result is
 * logged as a warning, a thrown exception as an error, and neither reaches the caller.
 */
package app.tasks

import android.util.Log
import com.veldato.MainActivity
import com.veldato.services.FriendRequestService

class FriendRequestServerStarter(private val activity: MainActivity) {
    suspend fun start() {
        try {
            val friendRequestService = FriendRequestService.getInstance(activity)
            friendRequestService.startServer().onFailure { e ->
                Log.w("MainActivity", "Failed to start friend request server: ${e.message}")
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error starting friend request server", e)
        }
    }
}
