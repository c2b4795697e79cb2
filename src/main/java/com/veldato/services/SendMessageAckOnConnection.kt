/*
 * Sends a MESSAGE_ACK for a ping back over an existing connection, identified by its id, on the IO
 * dispatcher.
 */
package com.veldato.services

import com.veldato.crypto.RustBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send MESSAGE_ACK back on the same connection.
 */
private suspend fun sendMessageAckOnConnection(
    connectionId: Long,
    pingId: String,
    senderX25519Pubkey: ByteArray
) =
    withContext(Dispatchers.IO) {
        // Only the sender's X25519 key is passed here, with no onion address.
        RustBridge.sendAckOnConnection(
            connectionId,
            pingId,
            "MESSAGE_ACK",
            senderX25519Pubkey
        )
    }
