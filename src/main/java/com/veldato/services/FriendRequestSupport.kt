package com.veldato.services

import android.content.Context
import android.util.Base64
import com.veldato.models.ContactCard

/** Which phase a directly sent friend request carries. */
enum class DirectFriendRequestKind(val phase: Int) {
    PHASE_1(1),
    PHASE_2(2)
}

/** An onion address in the one form rows and mappings compare: trimmed, lower case. */
fun normalizeFriendRequestOnion(onion: String): String = onion.trim().lowercase()

/** The stored Phase 2 ciphertext, or null when it is missing or not Base64. */
fun decodeStoredFriendRequestCiphertext(base64: String?): ByteArray? {
    if (base64.isNullOrBlank()) return null
    return try {
        Base64.decode(base64, Base64.NO_WRAP).takeIf { it.isNotEmpty() }
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** Maps a request's id (or a contact id for Phase 2) to its outbox row, for the direct send and the dispatcher. */
fun Context.rememberRetryDbId(key: String, dbId: Long): Boolean =
    getSharedPreferences("friend_request_retry_map", Context.MODE_PRIVATE).edit().putLong(key, dbId).commit()

/** Records the status shown for a friend request in the requests list. */
fun updatePendingRequestStatus(context: Context, requestId: String, status: String) {
    FriendRequestService.getInstance(context).updateStatus(requestId, status)
}

/** Whether a stored Phase 3 row was made for this peer: the same keys, and the onion it goes to. */
fun phase3ReplayIdentityMatches(existing: ContactCard, peer: ContactCard, recipientOnion: String): Boolean =
    existing.x25519PublicKey.contentEquals(peer.x25519PublicKey) &&
        existing.ed25519PublicKey.contentEquals(peer.ed25519PublicKey) &&
        normalizeFriendRequestOnion(recipientOnion) == normalizeFriendRequestOnion(peer.friendRequestOnion)
