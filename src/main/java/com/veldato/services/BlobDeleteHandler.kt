/*
 * Removes a contact's stored message when a delete control arrives as a byte body. run decodes the
 * body as a String and passes it to c_2. It resolves the target through
 * MessageService.resolveReactionTargetIdForContact, deletes the matched row, then broadcasts
 * MESSAGE_RECEIVED with the contact id so listeners reload. Any exception is logged and swallowed,
 * so the caller never sees a failure.
 */
package com.veldato.services

import android.content.Intent
import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import we.c_2

class BlobDeleteHandler(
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
            val realId = MessageService.resolveReactionTargetIdForContact(
                database, contact.id, targetMsgId, targetBlobId
            )
            // A null or blank result means no row matched, so return before deleting or
            // broadcasting anything.
            if (realId.isNullOrBlank()) {
                Log.w(
                    "TorService",
                    "DELETE target not found: $targetMsgId (blob=$targetBlobId)"
                )
                return
            }
            database.messageDao().deleteByMessageId(realId)
            val intent = Intent("com.veldato.MESSAGE_RECEIVED")
            intent.setPackage(service.packageName)
            intent.putExtra("CONTACT_ID", contact.id)
            service.sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e("TorService", "Failed to apply delete from blob handler", e)
        }
    }
}
