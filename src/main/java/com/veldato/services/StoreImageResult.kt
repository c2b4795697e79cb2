/*
 * Stores one incoming image message for a ping and records that it was handled. If a message is
 * already linked to the ping id, it is returned as a success and MessageService is not called.
 * Otherwise the encrypted payload goes to receiveMessage. Only after that succeeds is the ping
 * moved to MSG_STORED, its wire bytes cleared and the blob id saved as a received MESSAGE id.
 */
package com.veldato.services

import com.veldato.database.entities.Message

internal suspend fun storeImageResult(
        database: com.veldato.database.VeldaToDatabase,
        pingId: String,
        service: MessageService,
        encryptedBase64: String,
        senderPublicKey: ByteArray,
        contact: com.veldato.database.entities.Contact,
        blobMessageId: String
    ): Result<Message?> {
            // Check if message already exists (deduplication)
            val existingMessage = database.messageDao().getMessageByPingId(pingId)
            // A repeated call for a ping whose message row already exists still runs the
            // transition and the wipe, but it records no ReceivedId.
            if (existingMessage != null) {
                // Transition ping to MSG_STORED
                val currentTime = System.currentTimeMillis()
                database.pingInboxDao().transitionToMsgStored(pingId, currentTime)
                // Wipe ciphertext (if any remains)
                database.pingInboxDao().clearPingWireBytes(pingId, currentTime)
                return Result.success(existingMessage)
            }

            // Store message in receiver's database via receiveMessage()
            val receiverMessage = service.receiveMessage(
                encryptedMessageBase64 = encryptedBase64,
                senderX25519PublicKey = senderPublicKey,
                senderOnionAddress = contact.messagingOnion ?: "",
                messageType = "IMAGE",
                pingId = pingId
            )

            // On failure the Result is returned unchanged, and the ping state, its wire bytes and
            // the received ids are left untouched.
            if (receiverMessage.isFailure) {
                return receiverMessage
            }

            // Transition ping to MSG_STORED and wipe ciphertext immediately
            val currentTime = System.currentTimeMillis()
            // One timestamp is shared by the transition, the wipe and the ReceivedId row, so all
            // three record the same time.
            database.pingInboxDao().transitionToMsgStored(pingId, currentTime)
            database.pingInboxDao().clearPingWireBytes(pingId, currentTime)

            // Mark blob as received
            database.receivedIdDao().insertReceivedId(
                com.veldato.database.entities.ReceivedId(
                    receivedId = blobMessageId,
                    idType = "MESSAGE",
                    receivedTimestamp = currentTime
                )
            )

            // On success the Result from receiveMessage is passed through as it is.
            return receiverMessage
    }
