/*
 * Declares the blocking Room queries for pending_pings, which map a pingId to the signer's public
 * key with an elapsed-time expiry.
 */
package com.veldato.database.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.veldato.database.entities.PendingPing

interface PendingPingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: PendingPing)

    @Query("SELECT signerPubKey FROM pending_pings WHERE pingId = :id LIMIT 1")
    fun getSigner(id: String): ByteArray?

    @Query("DELETE FROM pending_pings WHERE pingId = :id")
    fun delete(id: String)

    /**
     * The test is strict, so a ping whose expiresAtElapsed equals now survives this purge.
     */
    @Query("DELETE FROM pending_pings WHERE expiresAtElapsed < :now")
    fun purgeExpired(now: Long)

    @Query("SELECT COUNT(*) FROM pending_pings")
    fun count(): Int

    @Query("DELETE FROM pending_pings WHERE signerPubKey = :signerPubKey")
    fun deleteBySigner(signerPubKey: ByteArray)
}
