/*
 * Writes a ping's wire bytes onto its message row, then reads the row back by ping id and logs
 * whether the bytes are visible.
 */
package com.veldato.services

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

/** Store PING wire bytes in database for pairing by PONG. */
internal suspend fun sendPingStoreWireBytes(
    database: VeldaToDatabase,
    message: Message,
    wireBytes: String
): Int {
    database.messageDao().updatePingWireBytes(message.id, wireBytes)

    val verifyMessage = database.messageDao().getMessageByPingId(message.pingId ?: "")
    // The Int returned is whatever the chosen log call returns.
    return if (verifyMessage?.pingWireBytes != null) {
        Log.d(
            "MessageService",
            "VERIFIED wire bytes persisted to database for pingId=${message.pingId?.take(8)}"
        )
    } else {
        Log.w(
            "MessageService",
            "WARNING: Wire bytes NOT persisted to database! Fallback to SharedPreferences may occur"
        )
    }
}
