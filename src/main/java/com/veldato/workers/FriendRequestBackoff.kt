package com.veldato.workers

/** When a friend request is tried again: 30 s doubling with each attempt, at most an hour. */
object FriendRequestBackoff {
    private const val BASE_MS = 30_000L
    private const val MAX_MS = 60 * 60_000L

    fun nextRetryAt(nowMs: Long, retryCount: Int): Long {
        val shift = (retryCount - 1).coerceIn(0, 20)
        return nowMs + minOf(BASE_MS shl shift, MAX_MS)
    }
}
