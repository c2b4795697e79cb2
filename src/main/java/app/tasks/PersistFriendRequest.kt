/*
 * Stores an outgoing friend request as a pending outbox row and links it to a retry key. Each
 * subclass opens the database with the passphrase from KeyManager and inserts a
 * PendingFriendRequest entity. It then rejects a non-positive row ID and records the retry key to
 * row ID mapping through rememberRetryDbId. When a later step fails, the earlier steps are undone
 * before the exception travels on. Phase 1 stores the display message as its payload, and the two
 * Phase 2 variants store packaged bytes as Base64.
 */
package app.tasks

import android.content.Context
import android.util.Base64
import android.util.Log
import com.veldato.AddFriendActivity
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.rememberRetryDbId
import com.veldato.models.PendingFriendRequest
import kotlinx.coroutines.CoroutineScope
import com.veldato.database.entities.PendingFriendRequest as PendingFriendRequestEntity

/**
 * Each subclass is a suspend function object that receives the CoroutineScope it runs in, and none
 * of the three bodies uses that scope.
 */
sealed class PersistFriendRequest : suspend (CoroutineScope) -> Any {

    class FriendRequestPhase1Persistence(
        private val activity: AddFriendActivity,
        private val contactName: String,
        private val displayMessage: String?,
        private val uiRequestId: String?,
        private val retryKey: String,
    ) : PersistFriendRequest() {

        /**
         * Returns the new outbox row ID boxed as Any, and every failure is logged under the
         * AddFriend tag and rethrown.
         */
        override suspend fun invoke(scope: CoroutineScope): Any {
            try {
                val passphrase = KeyManager.getInstance(activity).getDatabasePassphrase()
                val database = VeldaToDatabase.getInstance(activity, passphrase)
                val timestamp = System.currentTimeMillis()
                // Phase 1 rows carry only the display message, and the Phase 2 payload and contact
                // card fields are not set here.
                val request = PendingFriendRequestEntity(
                    recipientOnion = contactName,
                    phase1PayloadJson = displayMessage,
                    phase = 1,
                    direction = "outgoing",
                    createdAt = timestamp,
                )
                val dbId = database.pendingFriendRequestDao().insertRequest(request)
                // An ID of 0 or below, such as -1, counts as a failed insert and stops the work
                // before any mapping is written.
                if (dbId <= 0L) {
                    throw IllegalStateException("Room returned an invalid Phase 1 outbox ID")
                }
                try {
                    // A false result and an exception from rememberRetryDbId both reach the catch
                    // below, because error() throws IllegalStateException.
                    if (!activity.rememberRetryDbId(retryKey, dbId)) {
                        error("Could not persist the Phase 1 retry mapping")
                    }
                } catch (e: Exception) {
                    // Drop the outbox row again so no retry record is left without its mapping
                    database.pendingFriendRequestDao().deleteById(dbId)
                    // If deleteById itself throws, that exception replaces the original one.
                    throw e
                }
                return dbId
            } catch (e: Exception) {
                // Insert, mapping and rollback failures are all logged once here and then rethrown
                // unchanged.
                Log.e("AddFriend", "Failed to persist Phase 1 retry record", e)
                throw e
            }
        }
    }

    class FriendRequestPhase2Persistence(
        private val activity: AddFriendActivity,
        private val contactName: String,
        private val displayName: String?,
        private val packagedPayload: ByteArray,
        private val retryKey: String,
    ) : PersistFriendRequest() {

        override suspend fun invoke(scope: CoroutineScope): Any {
            try {
                val passphrase = KeyManager.getInstance(activity).getDatabasePassphrase()
                val database = VeldaToDatabase.getInstance(activity, passphrase)
                val timestamp = System.currentTimeMillis()
                // NO_WRAP keeps the Base64 text on one line with no newline characters.
                val encodedPayload = Base64.encodeToString(packagedPayload, Base64.NO_WRAP)
                val inserted = PendingFriendRequestEntity(
                    recipientOnion = contactName,
                    phase = 2,
                    direction = "outgoing",
                    createdAt = timestamp,
                    phase2PayloadBase64 = encodedPayload,
                    contactCardJson = displayName,
                )
                val dbId = database.pendingFriendRequestDao().insertRequest(inserted)
                if (dbId <= 0L) {
                    throw IllegalStateException("Room returned an invalid Phase 2 outbox ID")
                }
                try {
                    if (!activity.rememberRetryDbId(retryKey, dbId)) {
                        error("Could not persist the Phase 2 retry mapping")
                    }
                } catch (e: Exception) {
                    // Drop the outbox row again so no retry record is left without its mapping
                    database.pendingFriendRequestDao().deleteById(dbId)
                    throw e
                }
                return dbId
            } catch (e: Exception) {
                Log.e("AddFriend", "Failed to persist Phase 2 retry record", e)
                throw e
            }
        }
    }

    /**
     * Performs the same insert and mapping steps as the Phase 2 variant, then saves the UI-side
     * PendingFriendRequest through MainActivity. It has no catch, so failures propagate without
     * being logged here.
     */
    class TorSubmissionRetryPersist(
        private val host: MainActivity,
        private val friendName: String,
        private val alias: String?,
        private val packedEphemeralKeys: ByteArray,
        private val retryKey: String,
        private val uiRequest: PendingFriendRequest,
    ) : PersistFriendRequest() {

        override suspend fun invoke(scope: CoroutineScope): Any {
            val keyManager = KeyManager.getInstance(host)

            val database = VeldaToDatabase.getInstance(
                host,
                keyManager.getDatabasePassphrase()
            )

            val createdAtMillis = System.currentTimeMillis()
            val insertedRow = PendingFriendRequestEntity(
                recipientOnion = friendName,
                phase = 2,
                direction = "outgoing",
                createdAt = createdAtMillis,
                phase2PayloadBase64 = Base64.encodeToString(packedEphemeralKeys, Base64.NO_WRAP),
                contactCardJson = alias,
            )

            val rowIdentifier = database.pendingFriendRequestDao().insertRequest(insertedRow)

            if (rowIdentifier <= 0L) {
                error("Room did not persist the Phase 2 retry row")
            }

            // When the mapping result is false, the row is deleted before error throws, so it is
            // not left behind for this retry key.
            if (!host.rememberRetryDbId(retryKey, rowIdentifier)) {
                database.pendingFriendRequestDao().deleteById(rowIdentifier)
                error("Could not persist the Phase 2 retry mapping")
            }

            // The UI request is saved only after both the row and the mapping exist, so a failure
            // here unwinds both in reverse order.
            if (!host.savePendingFriendRequest(uiRequest)) {
                // Undo the retry mapping and the outbox row when the UI state can't be saved
                host.getSharedPreferences("friend_request_retry_map", Context.MODE_PRIVATE)
                    .edit()
                    .remove(retryKey)
                    .commit()

                // commit() writes synchronously, so the key is removed from the preferences before
                // the row is deleted.
                database.pendingFriendRequestDao().deleteById(rowIdentifier)

                error("Could not persist the outgoing Phase 2 UI state")
            }

            // The value returned is the Int from Log.d, not the row ID that the other two
            // subclasses return.
            return Log.d("MainActivity", "Persisted Phase 2 retry record (ui=$retryKey, db=$rowIdentifier)")
        }
    }
}
