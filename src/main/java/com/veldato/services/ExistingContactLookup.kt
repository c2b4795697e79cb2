package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact

/**
 * Look up an existing contact.
 *
 * Primary: X25519 public key.
 * Secondary: .onion address, if one was given.
 */
internal suspend fun existingContactLookup(database: VeldaToDatabase, x25519PublicKey: String, friendRequestOnion: String): Contact? {
  database.contactDao().getContactByX25519PublicKey(x25519PublicKey)?.let { return it }
  // A blank onion address skips the secondary lookup, so a key miss returns null.
  if (friendRequestOnion.isBlank()) return null
  return database.contactDao().getContactByOnionAddress(friendRequestOnion)
}
