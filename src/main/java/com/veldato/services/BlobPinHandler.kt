/*
 * Sets the pinned flag of a contact's stored message from a pin control. run decodes the body and
 * resolves the target id through MessageService. It writes the flag with setPinnedByMessageId,
 * then broadcasts MESSAGE_RECEIVED, limited by setPackage to this app's own package. Exceptions
 * are logged and swallowed.
 */
package com.veldato.services

import android.content.Intent
import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import we.c_2

class BlobPinHandler(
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
            val pinned = j.n("pinned", true)
            val realId = MessageService.resolveReactionTargetIdForContact(
                database, contact.id, targetMsgId, targetBlobId
            )
            // An unresolved target is logged with both ids and then dropped, so no row changes and
            // no broadcast is sent.
            if (realId.isNullOrBlank()) {
                Log.w(
                    "TorService",
                    "PIN target not found: $targetMsgId (blob=$targetBlobId)"
                )
                return
            }
            database.messageDao().setPinnedByMessageId(realId, pinned)
            val intent = Intent("com.veldato.MESSAGE_RECEIVED")
            intent.setPackage(service.packageName)
            intent.putExtra("CONTACT_ID", contact.id)
            service.sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e("TorService", "Failed to apply pin from blob handler", e)
        }
    }
}
