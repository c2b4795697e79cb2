package com.veldato.services

import android.content.Context
import android.content.Intent
import com.veldato.crypto.KeyManager
import com.veldato.models.PendingFriendRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * The friend-request side of the app: keeps the friend-request onion listening (TorService
 * publishes it) and holds the requests list, received and sent, until each is settled.
 */
class FriendRequestService private constructor(context: Context) {

    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Makes sure the friend-request onion is published; fails while there is no identity. */
    fun startServer(): Result<Unit> {
        if (!KeyManager.getInstance(context).isInitialized()) return Result.failure(IllegalStateException("No identity yet"))
        if (TorService.getCurrentTorState() == TorService.TorState.OFF || TorService.getCurrentTorState() == TorService.TorState.ERROR) {
            context.startService(Intent(context, TorService::class.java))
        }
        return Result.success(Unit)
    }

    /** The requests, newest first. */
    @Synchronized
    fun pendingRequests(): List<PendingFriendRequest> {
        val array = JSONArray(prefs.getString(KEY_REQUESTS, "[]"))
        return (0 until array.length()).map { fromJson(array.getJSONObject(it)) }.sortedByDescending { it.timestamp }
    }

    /** Adds a request, or replaces the one with the same id. */
    @Synchronized
    fun saveRequest(request: PendingFriendRequest) {
        write(pendingRequests().filter { it.requestId != request.requestId } + request)
    }

    /** Sets the status of a request that is still listed (one settled meanwhile stays gone). */
    @Synchronized
    fun updateStatus(requestId: String, status: String) {
        val requests = pendingRequests()
        if (requests.any { it.requestId == requestId }) write(requests.map { if (it.requestId == requestId) it.copy(status = status) else it })
    }

    @Synchronized
    fun removeRequest(requestId: String) {
        write(pendingRequests().filter { it.requestId != requestId })
    }

    private fun write(requests: List<PendingFriendRequest>) {
        val array = JSONArray()
        requests.forEach { array.put(toJson(it)) }
        prefs.edit().putString(KEY_REQUESTS, array.toString()).apply()
    }

    private fun toJson(r: PendingFriendRequest) = JSONObject()
        .put("displayName", r.displayName).put("friendRequestOnion", r.friendRequestOnion).put("direction", r.direction)
        .put("status", r.status).put("timestamp", r.timestamp).put("contactCardJson", r.contactCardJson)
        .put("requestId", r.requestId).put("requestBlob", r.requestBlob).put("ipfsCid", r.ipfsCid)

    private fun fromJson(o: JSONObject) = PendingFriendRequest(
        o.getString("displayName"), o.getString("friendRequestOnion"), o.getString("direction"), o.optString("status", "pending"),
        o.optLong("timestamp"), o.optString("contactCardJson").takeIf { o.has("contactCardJson") && !o.isNull("contactCardJson") },
        o.getString("requestId"), o.optString("requestBlob").takeIf { o.has("requestBlob") && !o.isNull("requestBlob") },
        o.optString("ipfsCid").takeIf { o.has("ipfsCid") && !o.isNull("ipfsCid") },
    )

    companion object {
        private const val PREFS = "friend_requests"
        private const val KEY_REQUESTS = "requests"

        @Volatile
        private var instance: FriendRequestService? = null

        @JvmStatic
        fun getInstance(context: Context): FriendRequestService =
            instance ?: synchronized(this) { instance ?: FriendRequestService(context).also { instance = it } }
    }
}
