/*
 * Declares the call history store: suspend functions for one-off reads and writes, and LiveData
 * queries for screens that observe the same rows.
 */
package com.veldato.database.dao

import androidx.lifecycle.LiveData
import com.veldato.database.entities.CallHistory

/**
 * Call history rows, newest first; the LiveData forms follow the table.
 */
interface CallHistoryDao {
    suspend fun insert(callHistory: CallHistory): Long

    /**
     * Finds the row by callId, the key getCallByCallId also uses, rather than by the id that
     * insert returns.
     */
    suspend fun updateCallDuration(callId: String, duration: Long)

    /**
     * Observable form of getCallHistoryForContactList for the same contact.
     */
    fun getCallHistoryForContact(contactId: Long): LiveData<List<CallHistory>>

    suspend fun getAllCallHistoryList(): List<CallHistory>

    suspend fun getLastCallForContact(contactId: Long): CallHistory?

    fun getAllCallHistory(): LiveData<List<CallHistory>>

    suspend fun getCallByCallId(callId: String): CallHistory?

    suspend fun getCallHistoryForContactList(contactId: Long): List<CallHistory>

    fun getRecentCallHistory(): LiveData<List<CallHistory>>

    fun getMissedCalls(): LiveData<List<CallHistory>>

    suspend fun deleteByContact(contactId: Long)

    suspend fun deleteAll()

    suspend fun deleteOlderThan(timestampBefore: Long)
}
