package com.veldato.database.dao

import com.veldato.database.entities.ContactKeyChain

/**
 * The ratchet state of each contact: one row per contact, advanced on every send and receive.
 */
interface ContactKeyChainDao {
    /** Returns -1 when the contact already has a chain, which is then left as it is. */
    suspend fun insertKeyChain(keyChain: ContactKeyChain): Long

    suspend fun getKeyChainByContactId(contactId: Long): ContactKeyChain?

    suspend fun updateSendChainKey(
        contactId: Long,
        newSendChainKey: String,
        newSendCounter: Long,
        timestamp: Long = System.currentTimeMillis()
    )

    /** The same write under the names the payment sender uses. */
    suspend fun updateSendState(contactId: Long, evolvedChainKey: String, counter: Long) =
        updateSendChainKey(contactId, evolvedChainKey, counter)

    suspend fun updateReceiveChainKey(
        contactId: Long,
        newReceiveChainKey: String,
        newReceiveCounter: Long,
        timestamp: Long = System.currentTimeMillis()
    )
}
