package com.veldato.database.dao

import com.veldato.database.entities.SkippedMessageKey

/**
 * Message keys kept for messages that arrive out of order: the receive chain skipped their counters for a later one.
 */
interface SkippedMessageKeyDao {
    suspend fun insertAll(keys: List<SkippedMessageKey>)

    suspend fun get(contactId: Long, sequence: Long): SkippedMessageKey?

    suspend fun delete(contactId: Long, sequence: Long)
}
