/*
 * Prepares the pending friend request row for a Phase 3 send and leases it to the caller's token
 * for 90 seconds, or returns null when the send must not go ahead. An existing Phase 3 row is
 * replayed with its stored ciphertext only if it is not terminal, carries the same Phase 2
 * fingerprint, and its stored card and ciphertext pass the replay identity check. Otherwise the
 * ciphertext supplied through selectedCiphertext is encoded and written over an earlier-phase row
 * or into a new outgoing row. selectedCiphertext is both input and output, since a replay
 * overwrites it with the stored bytes.
 */
package com.veldato.services

import android.util.Base64
import android.util.Log
import com.veldato.database.dao.PendingFriendRequestDao
import com.veldato.database.entities.PendingFriendRequest
import com.veldato.models.ContactCard
import kotlin.jvm.internal.Ref

internal suspend fun preparePhase3Request(
    existingId: Long?,
    phase2Fingerprint: String,
    peerCard: ContactCard,
    dao: PendingFriendRequestDao,
    now: Long,
    selectedCiphertext: Ref.ObjectRef<ByteArray?>,
    contactId: Long,
    token: String,
): PendingFriendRequest? {
    val existing = existingId?.let { dao.getById(it) }
    if (existing != null && existing.phase == 3) {
        if (existing.isCompleted || existing.isFailed) {
            Log.w("TorService", "Phase 3 row ${existing.id} is already terminal")
            return null
        }
        // Phase 3 rows keep the Phase 2 fingerprint in phase1PayloadJson, as written below, so a
        // mismatch means the row came from another handshake.
        if (existing.phase1PayloadJson != phase2Fingerprint) {
            Log.e("TorService", "Phase 3 row belongs to a different authenticated Phase 2")
            return null
        }
        // An unparsable stored card counts as missing, which makes the row fail the replay check
        // below.
        val existingCard = try {
            existing.contactCardJson?.let { ContactCard.fromJson(it) }
        } catch (e: Exception) {
            null
        }
        val storedCiphertext = decodeStoredFriendRequestCiphertext(existing.phase2PayloadBase64)
        val hasReplayIdentity = existingCard != null &&
                storedCiphertext != null &&
                phase3ReplayIdentityMatches(existingCard, peerCard, existing.recipientOnion)
        if (!hasReplayIdentity) {
            // A row that cannot be replayed is marked failed, with retry cleared and its lease
            // released, so it is not picked up again.
            dao.updateRequest(
                existing.copy(
                    needsRetry = false,
                    isFailed = true,
                    leaseToken = null,
                    leaseExpiresAt = 0L,
                )
            )
            Log.e("TorService", "Existing Phase 3 row is not safely replayable; refusing replacement")
            return null
        }
        // An unexpired lease blocks this attempt; once expiresAt is at or below now, for example
        // 1000 against now 1000, the row can be taken over.
        if (existing.leaseToken != null && existing.leaseExpiresAt > now) {
            existing.id
            return null
        }
        selectedCiphertext.element = storedCiphertext
        val recovered = existing.copy(
            needsRetry = true,
            createdAt = now,
            contactId = contactId,
            leaseToken = token,
            leaseExpiresAt = now + 90000L,
        )
        dao.updateRequest(recovered)
        return recovered
    }

    // Paths without replay need ciphertext from the caller; if it is null, the call returns before
    // any database write.
    val ciphertext = selectedCiphertext.element ?: return null
    val encodedCiphertext = Base64.encodeToString(ciphertext, Base64.NO_WRAP)
    return if (existing != null) {
        // An earlier-phase row is reused and reset to zero retries, no terminal flags and no
        // scheduled retry, so it starts as a fresh Phase 3 attempt.
        val recovered = existing.copy(
            recipientOnion = peerCard.friendRequestOnion,
            phase = 3,
            needsRetry = true,
            isCompleted = false,
            isFailed = false,
            createdAt = now,
            retryCount = 0,
            phase1PayloadJson = phase2Fingerprint,
            phase2PayloadBase64 = encodedCiphertext,
            contactCardJson = peerCard.toJson(),
            nextRetryAt = 0L,
            contactId = contactId,
            leaseToken = token,
            leaseExpiresAt = now + 90000L,
        )
        dao.updateRequest(recovered)
        recovered
    } else {
        val row = PendingFriendRequest(
            recipientOnion = peerCard.friendRequestOnion,
            phase = 3,
            direction = "outgoing",
            needsRetry = true,
            createdAt = now,
            phase1PayloadJson = phase2Fingerprint,
            phase2PayloadBase64 = encodedCiphertext,
            contactCardJson = peerCard.toJson(),
            contactId = contactId,
            leaseToken = token,
            leaseExpiresAt = now + 90000L,
        )
        val id = dao.insertRequest(row)
        // An insert id of zero or less is treated as failure.
        if (id <= 0L) null else row.copy(id = id)
    }
}
