package com.veldato.database.dao

import com.veldato.database.entities.UsedSignature

/**
 * Payment signatures already accepted, so that a replayed one is refused.
 */
interface UsedSignatureDao {
    suspend fun isSignatureUsed(signature: String): Boolean

    /** The new row's id, or -1 when the signature is already recorded. */
    suspend fun insert(row: UsedSignature): Long

    /** Rows for the quote and token, each filter applying only when given. */
    suspend fun count(quoteId: String?, token: String?): Int

    suspend fun deleteOlderThan(cutoff: Long, quoteId: String?, token: String?): Int
}
