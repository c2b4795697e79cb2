/*
 * Handles one incoming friend request while holding the shared friend-request mutex. It logs and
 * swallows any exception so the calling coroutine keeps running.
 */
package com.veldato.services

import android.util.Log
import kotlinx.coroutines.sync.withLock

internal suspend fun TorService.handleFriendRequestPoll(friendRequestBytes: ByteArray) {
    try {
        // This is the same mutex the inbound poller takes for kind 5 frames.
        friendRequestProcessingMutex.withLock {
            handleIncomingFriendRequest(friendRequestBytes)
        }
    } catch (e: Exception) {
        Log.e("TorService", "Error in handleIncomingFriendRequest coroutine", e)
    }
}
