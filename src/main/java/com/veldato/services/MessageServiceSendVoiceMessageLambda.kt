/*
 * Holds the arguments for sending a voice message and passes them, in the same order, to
 * MessageServiceSendVoiceMessageBlock, returning its Result unchanged.
 */
package com.veldato.services

import com.veldato.database.entities.Message

internal class MessageServiceSendVoiceMessageLambda(
    private val contactId: Long,
    private val audioBytes: ByteArray,
    private val durationSeconds: Int,
    private val service: MessageService,
    private val selfDestructDurationMs: Long?,
    private val onMessageSaved: ((Message) -> Unit)?
) {

    /**
     * Each call builds a new block, so calling twice encrypts, stores and sends the audio twice,
     * with a new nonce each time.
     */
    suspend fun sendVoiceBlock(): Result<Message> =
        MessageServiceSendVoiceMessageBlock(
            contactId,
            audioBytes,
            durationSeconds,
            service,
            selfDestructDurationMs,
            onMessageSaved
        ).run { sendVoiceBlock() }

}
