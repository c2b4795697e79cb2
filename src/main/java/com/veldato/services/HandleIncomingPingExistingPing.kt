/*
 * Fetches the ping inbox entry stored under pingId from the DAO.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun handleIncomingPingExistingPing(database: VeldaToDatabase, pingId: String) =
    database.pingInboxDao().getByPingId(pingId)
