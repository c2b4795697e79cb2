/*
 * Applies an incoming text edit to a contact's stored message. run decodes the body and resolves
 * the target id through MessageService. It passes new_text through
 * KeyManager.encryptMessageContent and hands that result, not the raw text, to applyEdit. It then
 * broadcasts MESSAGE_RECEIVED for the contact. Exceptions are logged and swallowed.
 */
package com.veldato.services

import android.content.Intent
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import we.c_2

class BlobEditHandler(
    private val body: ByteArray,
    private val database: VeldaToDatabase,
    private val contact: Contact,
    private val service: TorService
) {
    suspend fun run() {
        try {
            val j = c_2(String(body))
            val targetMsgId = j.j("target_message_id")
            val targetBlobId = j.t("target_blob_id", "")
            val newText = j.j("new_text")

            val realId = MessageService.resolveReactionTargetIdForContact(
                database, contact.id, targetMsgId, targetBlobId
            )
            // Unlike the delete and pin handlers, an unresolved target does not return early: the
            // edit is skipped, but the broadcast below still goes out.
            if (!realId.isNullOrBlank()) {
                val km = KeyManager.getInstance(service)
                val encryptedContent = km.encryptMessageContent(newText)
                database.messageDao().applyEdit(realId, encryptedContent)
            }

            val intent = Intent("com.veldato.MESSAGE_RECEIVED")
            intent.setPackage(service.packageName)
            intent.putExtra("CONTACT_ID", contact.id)
            service.sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e("TorService", "Failed to apply edit from blob handler", e)
        }
    }
}
