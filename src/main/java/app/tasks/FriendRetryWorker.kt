package app.tasks

import android.content.SharedPreferences
import android.util.Log

import com.veldato.AddFriendActivity
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase

/**
 * FriendRetryWorker — two background jobs:
 *   label 0: deletes a pending friend request row from the database and
 *            always removes its key from the given preferences
 *   label 1: sends a call answer over HTTP to a voice onion and reports success
 */
class FriendRetryWorker {

    private val label: Int
    private val key: String
    private val target: Any
    private val extra: Any
    private var step: Int
    private val dbId: Long

    // Deletes the pending friend request row with the given id
    constructor(activity: AddFriendActivity, dbId: Long, key: String, preferences: SharedPreferences) {
        this.label = 0
        this.key = key
        this.target = activity
        this.extra = preferences
        this.step = 0
        this.dbId = dbId
    }

    // Sends the call answer; dbId holds the start time used for elapsed_ms
    constructor(key: String, firstPayload: ByteArray, secondPayload: ByteArray, step: Int, dbId: Long) {
        this.label = 1
        this.key = key
        this.target = firstPayload
        this.extra = secondPayload
        this.step = step
        this.dbId = dbId
    }

    /**
     * The constructor that was used sets label, and target and extra are cast back to the types
     * that constructor stored.
     */
    suspend operator fun invoke(): Any? {
        if (label == 0) {
            val activity = target as AddFriendActivity
            val preferences = extra as SharedPreferences
            try {
                val kMgr = KeyManager.getInstance(activity)
                val passphrase = kMgr.databasePassphrase
                val db = VeldaToDatabase.getDatabase(activity, passphrase)
                val dao = db.pendingFriendRequestDao()
                dao.deleteById(dbId)
            } catch (e: java.lang.Exception) {
                Log.e("AddFriend", "Failed to delete Room retry row dbId=$dbId", e)
            } finally {
                // Runs whether or not the row was deleted, so the key is always dropped from
                // preferences.
                preferences.edit().remove(key).apply()
            }
            return Unit
        } else {
            return try {
                RustBridge.sendHttpToVoiceOnion(key, target as ByteArray, extra as ByteArray)
            } catch (e: java.lang.Exception) {
                val nt = System.currentTimeMillis()
                // dbId holds a start time in milliseconds here, e.g. a start of 1000 and a failure
                // at 1750 logs elapsed_ms=750.
                Log.e("CallSignaling", "CALL_ANSWER_SEND_FAIL $step error_code=EXCEPTION elapsed_ms=${nt - dbId}", e)
                // Any exception becomes false, so the caller never sees a throw from the send.
                false
            }
        }
    }
}
