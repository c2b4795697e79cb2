package com.veldato.services

import android.app.ActivityManager
import android.content.Intent
import android.util.Log
import app.circuit.CallAnswer
import app.circuit.CallBusy
import app.circuit.CallEnd
import app.circuit.CallOffer
import app.circuit.CallReject
import app.circuit.CallSignalParser
import com.veldato.IncomingCallActivity
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.getEd25519PublicKeyBytes
import com.veldato.database.entities.getX25519PublicKeyBytes
import com.veldato.voice.VoiceCallManager

/**
 * Handle call signaling messages (voice calls):
 * - CALL_OFFER: Hand to VoiceCallManager and launch IncomingCallActivity for Accept/Reject UI
 * - CALL_ANSWER: Forward to VoiceCallManager
 * - CALL_REJECT: Forward to VoiceCallManager
 * - CALL_END: Forward to VoiceCallManager to hang up
 * - CALL_BUSY: Forward to VoiceCallManager
 *
 * Call signaling JSON is ENCRYPTED by sender, needs to be DECRYPTED here.
 *
 * Returns true if this was a call signaling message (consumed) or came from an unknown sender
 * Returns false if this was a regular message (continue processing) or handling failed
 */
internal suspend fun MessageService.processCallSignaling(
        encryptedData: String,
        senderPublicKey: ByteArray,
        contactId: Long?,
        senderOnionAddress: String
): Boolean {
    try {
        // Decode base64 to binary encrypted data
        val encryptedBytes = android.util.Base64.decode(encryptedData, android.util.Base64.NO_WRAP)

        // Get our encryption key for decryption
        val ourEncryptionKey = keyManager.getEncryptionKeyBytes()

        // Decrypt the call signaling JSON
        val decryptedJson =
                RustBridge.decryptMessage(encryptedBytes, senderPublicKey, ourEncryptionKey)

        if (decryptedJson == null) {
            // Decryption failed - not call signaling
            Log.w("MessageService", "handleCallSignaling: Decryption FAILED - not call signaling")
            return false
        }

        // Parse the decrypted call signaling message
        val signalMessage = CallSignalParser.parse(decryptedJson)
        if (signalMessage == null) {
            // Failed to parse - not a call signaling message
            Log.w("MessageService", "handleCallSignaling: Parse FAILED - not call signaling JSON")
            return false
        }

        // Get contact info
        val db = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
        val contact =
                if (contactId != null) {
                    db.contactDao().getContactById(contactId)
                } else {
                    db.contactDao().getContactByOnionAddress(senderOnionAddress)
                }

        val resolvedContact = contact
        if (resolvedContact == null) {
            Log.e("MessageService", "Unknown sender for call: ${senderOnionAddress}")
            return true
        }

        // Handle based on call signal type
        when (signalMessage) {
            is CallOffer -> {
                // Update contact's voice onion if it's not set yet
                if (resolvedContact.voiceOnion.isNullOrEmpty() &&
                                signalMessage.voiceOnion.isNotEmpty()
                ) {
                    db.contactDao()
                            .updateContact(
                                    resolvedContact.copy(voiceOnion = signalMessage.voiceOnion)
                            )
                }

                // SECURITY CHECK: Check if incoming calls are allowed when app is closed
                val securityPrefs =
                        context.getSharedPreferences("security", android.content.Context.MODE_PRIVATE)
                val allowCallsWhenClosed =
                        securityPrefs.getBoolean("allow_incoming_calls_when_closed", true) // Default: allow

                if (!allowCallsWhenClosed && !isAppInForeground()) {
                    // Incoming calls disabled when closed - log and send rejection

                    // Log missed call to database
                    val missedCallEntry =
                            com.veldato.database.entities.CallHistory(
                                    contactId = resolvedContact.id,
                                    contactName = resolvedContact.displayName,
                                    callId = signalMessage.callId,
                                    timestamp = System.currentTimeMillis(),
                                    type =
                                            com.veldato.database.entities.CallType.MISSED,
                                    duration = 0L,
                                    missedReason = "Incoming calls disabled when app closed"
                            )
                    db.callHistoryDao().insert(missedCallEntry)

                    // Send privacy rejection back to caller
                    val keyManagerInstance =
                            com.veldato.crypto.KeyManager.getInstance(context)
                    val ourX25519Key = keyManagerInstance.getEncryptionPublicKey()
                    val contactX25519Key = resolvedContact.getX25519PublicKeyBytes()
                    CallSignalParser.sendPrivacyRejection(
                            contactX25519Key,
                            signalMessage.voiceOnion,
                            signalMessage.callId,
                            "Call privacy settings: incoming calls disabled",
                            ourX25519Key
                    )

                    return true
                }

                // Incoming calls enabled when closed, or app in foreground - handle call normally
                // Handle the call offer via VoiceCallManager
                val handled =
                        VoiceCallManager.getInstance(context)
                                .handleIncomingCallOffer(
                                        callId = signalMessage.callId,
                                        callerOnion = signalMessage.voiceOnion,
                                        callerPublicKey = resolvedContact.getEd25519PublicKeyBytes(),
                                        callerName = resolvedContact.displayName,
                                        ephemeralPublicKey = signalMessage.ephemeralPublicKey
                                )

                // Launch IncomingCallActivity for user to Accept/Reject (ONLY IF OFFER WAS HANDLED)
                if (handled) {
                    val intent =
                            Intent(context, IncomingCallActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                putExtra("CALL_ID", signalMessage.callId)
                                putExtra("CONTACT_ID", resolvedContact.id)
                                putExtra("CONTACT_NAME", resolvedContact.displayName)
                                putExtra("CONTACT_ONION", signalMessage.voiceOnion)
                                putExtra(
                                        "CONTACT_ED25519_PUBLIC_KEY",
                                        resolvedContact.getEd25519PublicKeyBytes()
                                )
                                putExtra(
                                        "CONTACT_X25519_PUBLIC_KEY",
                                        resolvedContact.getX25519PublicKeyBytes()
                                )
                                putExtra("EPHEMERAL_PUBLIC_KEY", signalMessage.ephemeralPublicKey)
                            }
                    context.startActivity(intent)
                } else {
                    Log.d(
                        "MessageService",
                        "Duplicate CALL_OFFER - not launching IncomingCallActivity again"
                    )
                }

                return true
            }

            is CallAnswer -> {
                // Update contact's voice onion if not already set
                if (resolvedContact.voiceOnion.isNullOrEmpty() &&
                                signalMessage.voiceOnion.isNotEmpty()
                ) {
                    db.contactDao()
                            .updateContact(
                                    resolvedContact.copy(voiceOnion = signalMessage.voiceOnion)
                            )
                }

                // Forward to VoiceCallManager
                VoiceCallManager.getInstance(context)
                        .handleCallAnswer(
                                callId = signalMessage.callId,
                                ephemeralPublicKey = signalMessage.ephemeralPublicKey
                        )

                return true
            }

            is CallReject -> {
                // Forward to VoiceCallManager
                VoiceCallManager.getInstance(context)
                        .handleCallReject(signalMessage.callId, signalMessage.reason)

                return true
            }

            is CallEnd -> {
                // Forward to VoiceCallManager to hang up
                VoiceCallManager.getInstance(context).endCall(signalMessage.callId, signalMessage.reason)

                return true
            }

            is CallBusy -> {
                VoiceCallManager.getInstance(context).handleCallBusy(signalMessage.callId)

                return true
            }
        }
    } catch (e: Exception) {
        Log.e("MessageService", "Error handling call signaling", e)
        return false
    }
}

private fun isAppInForeground(): Boolean {
    val info = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(info)
    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
