/*
 * Declares the storage calls for incoming pings: lookups and counts by ping or by contact, moves
 * between the Int state codes that PingInbox documents, download claims and releases, saved wire
 * bytes, and deletions by cutoff time.
 */
package com.veldato.database.dao

import app.database.adapter.PendingCountResult
import app.database.adapter.PingStateSnapshot
import com.veldato.database.entities.PingInbox

/**
 * Incoming pings and their download state machine.
 */
interface PingInboxDao {
    suspend fun insert(pingInbox: PingInbox): Long

    suspend fun getByPingId(pingId: String): PingInbox?

    suspend fun getPendingByContact(contactId: Long, msgStoredState: Int = 2): List<PingInbox>

    /**
     * msgStoredState defaults to 2, the PingInbox code for a stored message. getPendingByContact,
     * updatePingRetry, deleteOldCompleted and transitionToMsgStored carry the same default.
     */
    suspend fun getAllPending(msgStoredState: Int = 2): List<PingInbox>

    suspend fun countPendingByContact(contactId: Long): Int

    suspend fun countGlobalPending(): Int

    suspend fun getRenderableByContact(contactId: Long): List<PingInbox>

    suspend fun updatePingRetry(pingId: String, timestamp: Long, msgStoredState: Int = 2): Int

    suspend fun updatePingAckTime(pingId: String, timestamp: Long): Int

    suspend fun getState(pingId: String): Int?

    suspend fun exists(pingId: String): Boolean

    suspend fun delete(pingId: String): Int

    suspend fun deleteByContact(contactId: Long): Int

    /**
     * Unlike the msgStoredState methods, the ping-seen code has no default here, so agreement with
     * PingInbox's numbering, where it is 0, rests on the caller.
     */
    suspend fun deleteAbandonedPings(cutoffTimestamp: Long, pingSeenState: Int): Int

    suspend fun deleteOldCompleted(cutoffTimestamp: Long, msgStoredState: Int = 2): Int

    /**
     * The pong-sent code, 1 in PingInbox's numbering, likewise has no default here.
     */
    suspend fun deleteStuckPongs(cutoffTimestamp: Long, pongSentState: Int): Int

    suspend fun deleteAll()

    suspend fun countPendingPerContact(): List<PendingCountResult>

    /**
     * Wire bytes travel as Base64 text, matching the b64 parameter of updatePingWireBytes.
     */
    suspend fun getPingWireBytes(pingId: String): String?

    suspend fun updatePingWireBytes(pingId: String, b64: String, now: Long): Int

    suspend fun clearPingWireBytes(pingId: String, now: Long): Int

    suspend fun getUnclaimedPingSeen(): List<PingInbox>

    suspend fun transitionToPongSent(pingId: String, timestamp: Long): Int

    suspend fun tryMarkPongSent(pingId: String, now: Long, cooldownMs: Long): Int

    suspend fun getLastPongSentAt(pingId: String): Long?

    suspend fun transitionToMsgStored(pingId: String, timestamp: Long, msgStoredState: Int = 2): Int

    suspend fun getStateAndAttempts(pingId: String): PingStateSnapshot?

    suspend fun claimForAutoDownload(pingId: String, now: Long): Int

    suspend fun reclaimForRetry(pingId: String, now: Long): Int

    suspend fun reclaimFromManual(pingId: String, now: Long): Int

    suspend fun claimForAutoDownloadRetry(pingId: String, now: Long): Int

    suspend fun claimForManualDownload(pingId: String, now: Long): Int

    /**
     * maxRetries is supplied on each call, here and in releaseStuckClaims, because the interface
     * holds no limit of its own.
     */
    suspend fun failAutoDownload(pingId: String, now: Long, maxRetries: Int): Int

    suspend fun releaseStuckClaims(stuckCutoff: Long, now: Long, maxRetries: Int): Int

    suspend fun getRetryablePings(): List<PingInbox>

    suspend fun countPendingByContactAll(contactId: Long): Int
}
