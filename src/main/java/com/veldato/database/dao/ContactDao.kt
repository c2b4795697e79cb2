/*
 * Declares contact storage keyed by a Long row id. All members are suspend calls except three: the
 * two key lookups (public key and X25519 public key) are plain functions, and the full list is
 * also offered as a Flow. Contacts can also be found by onion or Solana address. Most setters
 * change one column for one contactId, while reads of several rows return non-null lists. Single
 * lookups return a nullable Contact.
 */
package com.veldato.database.dao

import com.veldato.database.entities.Contact
import kotlinx.coroutines.flow.Flow

/**
 * Contacts: lookups by id, keys and onion addresses, and single-column updates.
 */
interface ContactDao {
    suspend fun insertContact(contact: Contact): Long

    suspend fun insertContactIfAbsent(contact: Contact): Long

    suspend fun updateContact(contact: Contact)

    suspend fun deleteContact(contact: Contact)

    suspend fun getContactById(contactId: Long): Contact?

    suspend fun getContactByOnionAddress(onionAddress: String): Contact?

    fun getContactByPublicKey(publicKeyBase64: String): Contact?

    suspend fun getContactBySolanaAddress(solanaAddress: String): Contact?

    fun getContactByX25519PublicKey(x25519PublicKeyBase64: String): Contact?

    fun getAllContactsFlow(): Flow<List<Contact>>

    suspend fun getAllContacts(): List<Contact>

    suspend fun updateContactNickname(contactId: Long, nickname: String?)

    suspend fun updateContactDisplayName(contactId: Long, displayName: String)

    suspend fun updateContactPhoto(contactId: Long, photoBase64: String?)

    suspend fun updateTrustLevel(contactId: Long, trustLevel: Int)

    suspend fun updateDistressContactStatus(contactId: Long, isDistressContact: Boolean)

    suspend fun updateBlockedStatus(contactId: Long, isBlocked: Boolean)

    suspend fun updateLastContactTime(contactId: Long, timestamp: Long)

    /**
     * setPinned, getPinnedContacts and getDistressContacts pair with the pin and distress setters
     * above; each setter takes the same contactId key as getContactById.
     */
    suspend fun setPinned(contactId: Long, isPinned: Boolean)

    suspend fun getPinnedContacts(): List<Contact>

    suspend fun getDistressContacts(): List<Contact>

    suspend fun getContactCount(): Int

    suspend fun contactExists(solanaAddress: String): Boolean

    suspend fun deleteAllContacts()

    suspend fun searchContacts(query: String): List<Contact>

    suspend fun getContactsByIds(ids: List<Long>): List<Contact>

    suspend fun getContactsNeedingTapSync(): List<Contact>

    suspend fun markTapSent(contactId: Long)
}
