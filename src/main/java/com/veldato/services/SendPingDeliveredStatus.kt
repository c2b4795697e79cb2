package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

/** Mark the ping as delivered and broadcast the status change for its contact. */
internal suspend fun MessageService.sendPingDeliveredStatus(
    database: VeldaToDatabase,
    message: Message
) {
    // The delivered flag is stored before the broadcast, so listeners see the new status.
    database.messageDao().updatePingDeliveredStatus(message.id, true, 1)
    broadcastMessageStatusChanged(message.contactId)
}
