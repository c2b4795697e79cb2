/*
 * Switches to the IO dispatcher and hands every argument unchanged to sendImageMessageBody,
 * returning its Result so callers can send an image from any coroutine.
 */
package com.veldato.services

import com.veldato.database.entities.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageService.sendImageMessage(
    contactId: Long,
    imageBase64: String,
    selfDestructDurationMs: Long? = null,        // Null = no self-destruct
    onMessageSaved: ((Message) -> Unit)? = null
) = withContext(Dispatchers.IO) {
    sendImageMessageBody(contactId, imageBase64, selfDestructDurationMs, onMessageSaved)
}
