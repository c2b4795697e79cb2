/*
 * Sends a MESSAGE_ACK for a ping back to its sender as a separate delivery through RustBridge, on
 * the IO dispatcher.
 */
package com.veldato.services

import com.veldato.crypto.RustBridge
import com.veldato.database.entities.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send MESSAGE_ACK as a separate delivery to the sender.
 */
private suspend fun sendMessageAckDelivery(
    pingId: String,
    senderEd25519Pubkey: ByteArray,
    senderX25519Pubkey: ByteArray,
    contact: Contact
) =
    withContext(Dispatchers.IO) {
        // Both sender public keys are passed, and a contact without a messaging onion is sent as
        // an empty string.
        RustBridge.sendDeliveryAck(
            pingId,
            "MESSAGE_ACK",
            senderEd25519Pubkey,
            senderX25519Pubkey,
            contact.messagingOnion ?: ""
        )
    }
