/*
 * Attaches a self-destruct ttl to a contact's stored message. run decodes the body and resolves
 * the target id through MessageService. It stores the ttl with setSelfDestructTtl, then broadcasts
 * MESSAGE_RECEIVED for the contact. Exceptions are logged and swallowed, so a malformed control is
 * simply lost.
 */
package com.veldato.services

import android.content.Intent
import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import we.c_2

class BlobSelfDestructHandler(
    private val body: ByteArray,
    private val database: VeldaToDatabase,
    private val contact: Contact,
    private val service: TorService
) {
    suspend fun run() {
        try {
            val j = c_2(String(body))
            val targetMsgId: String = j.j("target_message_id")
            // A blank blob id becomes null here, unlike the other blob handlers, which pass the
            // raw string to the resolver.
            val targetBlobId: String? =
                j.t("target_blob_id", "").ifBlank { null }
            val ttl = j.e("ttl")

            val realId =
                MessageService.resolveReactionTargetIdForContact(
                    database,
                    contact.id,
                    targetMsgId,
                    targetBlobId
                )
            if (realId.isNullOrBlank()) {
                // Target not resolved: drop the control without setting any state.
                Log.w(
                    "TorService",
                    "SELF_DESTRUCT target not found in DB: target=$targetMsgId blob=$targetBlobId — control dropped"
                )
                return
            }

            // Only the ttl value is written here; this handler removes no row itself.
            database.messageDao().setSelfDestructTtl(realId, ttl)

            val intent = Intent("com.veldato.MESSAGE_RECEIVED")
            intent.setPackage(service.packageName)
            intent.putExtra("CONTACT_ID", contact.id)
            service.sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e("TorService", "Failed to apply self-destruct from blob handler", e)
        }
    }
}
