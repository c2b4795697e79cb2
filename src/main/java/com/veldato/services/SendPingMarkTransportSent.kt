/*
 * Unpacks the message's id and contact id and hands them to markPingTransportSent with the same
 * database.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

/** Mark ping as transport-sent. */
internal suspend fun MessageService.sendPingMarkTransportSent(
    database: VeldaToDatabase,
    message: Message
) {
    markPingTransportSent(database, message.id, message.contactId)
}
