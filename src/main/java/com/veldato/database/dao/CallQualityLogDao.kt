/*
 * Declares suspend operations that store call-quality logs, read the newest one or a limited
 * recent batch, count them, and delete either all logs or those past a cutoff timestamp.
 */
package com.veldato.database.dao

import com.veldato.database.entities.CallQualityLog

/**
 * Audio statistics of finished calls.
 */
interface CallQualityLogDao {
    suspend fun insert(log: CallQualityLog): Long

    suspend fun getLastLog(): CallQualityLog?

    suspend fun getRecentLogs(limit: Int): List<CallQualityLog>

    suspend fun deleteAll()

    suspend fun deleteOldLogs(cutoffTimestamp: Long): Int

    suspend fun getCount(): Int
}
