package app.tasks

import android.content.Context
import android.util.Log
import com.veldato.AddFriendActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase

/**
 * Rolls back an uncommitted Phase 2 friend-request send.
 *
 * Deletes the pending request row and removes its retry mapping. Throws an
 * IllegalStateException when SharedPreferences.commit() returns false (i.e.
 * the retry mapping still exists); otherwise returns the result of the
 * rollback log call.
 */
internal class FriendRequestRollback(
    private val activity: AddFriendActivity,
    private val uiFriendKey: String,
    private val requestId: Long
) {
    suspend fun run(): Int {
        val keyManager = KeyManager.getInstance(activity)
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val db = VeldaToDatabase.getDatabase(activity, dbPassphrase)
        // The row is deleted before the mapping, so a failed commit still leaves the row gone.
        db.pendingFriendRequestDao().deleteById(requestId)
        // commit() is synchronous and reports failure, which the check below relies on; apply()
        // would not.
        val committed = activity.getSharedPreferences("friend_request_retry_map", Context.MODE_PRIVATE)
            .edit().remove(uiFriendKey).commit()
        if (!committed) {
            throw IllegalStateException("Failed to remove retry mapping during Phase 2 rollback")
        }
        // The returned Int is whatever Log.w returns.
        return Log.w(
            "AddFriend",
            "Rolled back uncommitted friend-request outbox (ui=$uiFriendKey, db=$requestId)"
        )
    }
}
