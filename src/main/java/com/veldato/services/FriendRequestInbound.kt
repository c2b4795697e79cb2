package com.veldato.services

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import com.veldato.crypto.KeyChainManager
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.models.ContactCard
import com.veldato.models.PendingFriendRequest
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import kotlin.jvm.internal.Ref

private const val TAG = "TorService"

private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

/**
 * What arrives on the friend-request onion: phase ‖ attempt id length (2) ‖ attempt id ‖ payload.
 * Phase 1 is a request sealed to that onion's key; the accepted-request channel carries the signed
 * Phase 2 acceptance and the signed Phase 3 confirmation, sealed to our X25519 key.
 */
internal suspend fun TorService.handleIncomingFriendRequest(data: ByteArray) {
    if (data.size < 3) return
    val idLength = ((data[1].toInt() and 0xFF) shl 8) or (data[2].toInt() and 0xFF)
    if (data.size <= 3 + idLength) return
    val payload = data.copyOfRange(3 + idLength, data.size)
    val keyManager = KeyManager.getInstance(this)
    val database = VeldaToDatabase.getInstance(this, keyManager.getDatabasePassphrase())
    if (data[0].toInt() == 1) receiveFriendRequest(keyManager, database, payload) else receiveSignedPhase(keyManager, database, payload)
}

/** Phase 1: opened with our contact PIN (or the one before it), listed once, until accepted or declined. */
private suspend fun TorService.receiveFriendRequest(keyManager: KeyManager, database: VeldaToDatabase, payload: ByteArray) {
    val envelope = ContactCardManager(this).openPhase1Payload(payload)
        ?: return Unit.also { Log.w(TAG, "Friend request not sealed to our friend address") }
    val cardJson = listOfNotNull(keyManager.getContactPin(), keyManager.getPreviousContactPin())
        .firstNotNullOfOrNull { envelope.open(FriendRequestEnvelope.pinKey(it)) }
        ?: return Unit.also { Log.w(TAG, "Friend request refused: it was not sealed under our PIN") }
    val card = ContactCard.fromJson(cardJson) ?: return Unit.also { Log.w(TAG, "Friend request without a contact card") }
    if (dedupRowIdInsert(database, envelope) <= 0L) return Unit.also { Log.w(TAG, "Friend request ${envelope.nonce} already received") }
    keyManager.incrementPinDecryptCount()
    if (existingContactLookup(database, b64(card.x25519PublicKey), card.friendRequestOnion)?.friendshipStatus == "CONFIRMED") return
    FriendRequestService.getInstance(this).saveRequest(
        PendingFriendRequest(card.displayName, card.friendRequestOnion, "incoming", contactCardJson = cardJson, requestId = envelope.nonce)
    )
    sendBroadcast(Intent("com.veldato.FRIEND_REQUEST_RECEIVED"))
}

private suspend fun TorService.receiveSignedPhase(keyManager: KeyManager, database: VeldaToDatabase, payload: ByteArray) {
    val outer = RustBridge.decryptSealedMessage(payload, keyManager.getEncryptionKeyBytes())?.let { JSONObject(it) }
        ?: return Unit.also { Log.w(TAG, "Friend-request reply not sealed to us") }
    val signed = Base64.decode(outer.getString("signed_payload"), Base64.NO_WRAP)
    val signingKey = Base64.decode(outer.getString("ed25519_public_key"), Base64.NO_WRAP)
    if (!RustBridge.verifySignature(signed, Base64.decode(outer.getString("signature"), Base64.NO_WRAP), signingKey)) {
        Log.w(TAG, "Friend-request reply with a bad signature dropped")
        return
    }
    val inner = JSONObject(String(signed, Charsets.UTF_8))
    val card = ContactCard.fromJson(inner.getJSONObject("contact_card").toString()) ?: return
    val requests = FriendRequestService.getInstance(this)
    val ours = requests.pendingRequests().firstOrNull {
        it.direction == "outgoing" && normalizeFriendRequestOnion(it.friendRequestOnion) == normalizeFriendRequestOnion(card.friendRequestOnion)
    }
    when (inner.optInt("phase")) {
        2 -> completeFriendRequest(keyManager, database, payload, inner, card, signingKey, ours)
        3 -> confirmFriendRequest(keyManager, database, card, signingKey, ours)
        else -> Log.w(TAG, "Friend-request reply of unknown phase dropped")
    }
}

/**
 * Phase 2 reached the requester: the contact and its key chain are made, and the signed Phase 3
 * confirmation goes back under a lease on the request's row; the contact is confirmed once it is delivered.
 */
private suspend fun TorService.completeFriendRequest(
    keyManager: KeyManager, database: VeldaToDatabase, payload: ByteArray, inner: JSONObject,
    card: ContactCard, signingKey: ByteArray, sent: PendingFriendRequest?,
) {
    val existing = existingContactLookup(database, b64(card.x25519PublicKey), card.friendRequestOnion)
    if (sent == null) {
        Log.w(TAG, if (existing != null) "Acceptance for a settled request dropped" else "Acceptance for a request we did not send dropped")
        return
    }
    val ourKey = keyManager.getEncryptionKeyBytes()
    val secret = if (inner.has("kyber_ciphertext")) {
        RustBridge.hybridDecapsulate(Base64.decode(inner.getString("kyber_ciphertext"), Base64.NO_WRAP), ourKey, keyManager.getKyberKeyBytes())
            ?: return Unit.also { Log.w(TAG, "Acceptance with a Kyber ciphertext that does not open dropped") }
    } else {
        RustBridge.x25519(ourKey, card.x25519PublicKey)
    }
    val contactId = existing?.id ?: database.contactDao().insertContact(contactOf(card, signingKey, "PENDING_SENT"))
    KeyChainManager.initializeKeyChain(this, contactId, secret, keyManager.getEncryptionPublicKey(), card.x25519PublicKey)

    val confirmation = signedPhase(keyManager, JSONObject().put("contact_card", JSONObject(ourCard(keyManager).toJson())).put("phase", 3))
    val selected = Ref.ObjectRef<ByteArray?>().apply { element = RustBridge.encryptMessage(confirmation, card.x25519PublicKey) }
    val dao = database.pendingFriendRequestDao()
    val token = UUID.randomUUID().toString()
    val rowId = getSharedPreferences("friend_request_retry_map", Context.MODE_PRIVATE).getLong(sent.requestId, -1L).takeIf { it > 0L }
    val fingerprint = MessageDigest.getInstance("SHA-256").digest(payload).joinToString("") { "%02x".format(it) }
    val row = preparePhase3Request(rowId, fingerprint, card, dao, System.currentTimeMillis(), selected, contactId, token) ?: return
    val result = replayPhase3Result(row to (selected.element ?: return), "fr-phase3:${row.id}:$token")
    if (result != RustBridge.FriendRequestSendResult.ACCEPTED) {
        dao.releaseLease(row.id, token)
        Log.w(TAG, "Phase 3 not delivered ($result); it is sent again when the acceptance is")
        return
    }
    finalizePersistedPhase3(database, contactId, dao, TorService.PersistedPhase3Attempt(row, token))
    FriendRequestService.getInstance(this).removeRequest(sent.requestId)
    sendBroadcast(Intent("com.veldato.FRIEND_REQUEST_COMPLETED"))
}

/** Phase 3 reached the acceptor: the contact is made from the confirmation and our acceptance's secret. */
private suspend fun TorService.confirmFriendRequest(
    keyManager: KeyManager, database: VeldaToDatabase, card: ContactCard, signingKey: ByteArray, accepted: PendingFriendRequest?,
) {
    val kept = accepted?.contactCardJson?.let { JSONObject(it) }
    if (accepted == null || kept == null || kept.optString("x25519_public_key") != b64(card.x25519PublicKey)) {
        Log.w(TAG, "Confirmation for no acceptance of ours dropped")
        return
    }
    val secret = kept.optString("hybrid_shared_secret").takeIf { it.isNotEmpty() }?.let { Base64.decode(it, Base64.NO_WRAP) }
        ?: RustBridge.x25519(keyManager.getEncryptionKeyBytes(), card.x25519PublicKey)
    val contactDao = database.contactDao()
    val existing = existingContactLookup(database, b64(card.x25519PublicKey), card.friendRequestOnion)
    val contactId = existing?.id ?: contactDao.insertContact(contactOf(card, signingKey, "CONFIRMED"))
    if (existing != null && existing.friendshipStatus != "CONFIRMED") contactDao.updateContact(existing.copy(friendshipStatus = "CONFIRMED"))
    KeyChainManager.initializeKeyChain(this, contactId, secret, keyManager.getEncryptionPublicKey(), card.x25519PublicKey)
    val dao = database.pendingFriendRequestDao()
    val rowId = getSharedPreferences("friend_request_retry_map", Context.MODE_PRIVATE).getLong(accepted.requestId, -1L)
    dao.getById(rowId)?.let { dao.updateRequest(it.copy(needsRetry = false, isCompleted = true, completedAt = System.currentTimeMillis(), contactId = contactId)) }
    FriendRequestService.getInstance(this).removeRequest(accepted.requestId)
    sendBroadcast(Intent("com.veldato.FRIEND_REQUEST_COMPLETED"))
}

/** json signed with our Ed25519 key, the way the Phase 1 and Phase 2 payloads are. */
private fun signedPhase(keyManager: KeyManager, json: JSONObject): String {
    val bytes = json.toString().toByteArray(Charsets.UTF_8)
    return JSONObject(json.toString())
        .put("ed25519_public_key", b64(keyManager.getSigningPublicKey()))
        .put("signature", b64(RustBridge.signData(bytes, keyManager.getSigningKeyBytes())))
        .put("signed_payload", b64(bytes))
        .toString()
}

private fun ourCard(keyManager: KeyManager) = ContactCard(
    displayName = keyManager.getUsername() ?: "",
    ed25519PublicKey = keyManager.solanaPublicKey,
    x25519PublicKey = keyManager.encryptionPublicKey,
    kyberPublicKey = keyManager.kyberPublicKey,
    solanaAddress = keyManager.solanaAddress,
    friendRequestOnion = keyManager.getFriendRequestOnion() ?: "",
    messagingOnion = keyManager.getMessagingOnion() ?: "",
    voiceOnion = keyManager.getVoiceOnion() ?: "",
    contactPin = keyManager.getContactPin() ?: "",
    inviteToken = keyManager.getInviteToken() ?: keyManager.generateAndStoreInviteToken(),
    contactListCid = keyManager.deriveContactListCID(),
    timestamp = System.currentTimeMillis() / 1000
)

private fun contactOf(card: ContactCard, signingKey: ByteArray, status: String) = Contact(
    displayName = card.displayName,
    solanaAddress = card.solanaAddress,
    publicKeyBase64 = b64(signingKey),
    x25519PublicKeyBase64 = b64(card.x25519PublicKey),
    kyberPublicKeyBase64 = card.kyberPublicKey.takeIf { it.isNotEmpty() }?.let(::b64),
    friendRequestOnion = card.friendRequestOnion,
    messagingOnion = card.messagingOnion.takeIf { it.isNotEmpty() },
    voiceOnion = card.voiceOnion.takeIf { it.isNotEmpty() },
    ipfsCid = card.contactListCid.takeIf { it.isNotEmpty() },
    contactPin = card.contactPin.takeIf { it.isNotEmpty() },
    friendshipStatus = status
)
