package com.veldato.database.dao

import com.veldato.database.entities.ReceivedId

/**
 * Ids already received, so that a message, blob or request that arrives twice is handled once.
 */
interface ReceivedIdDao {
    /** Returns the new row id, or -1 when the id was already known. */
    suspend fun insertReceivedId(receivedId: ReceivedId): Long

    suspend fun insert(receivedId: ReceivedId) {
        insertReceivedId(receivedId)
    }

    suspend fun exists(receivedId: String, idType: String): Boolean

    suspend fun deleteById(receivedId: String)
}
