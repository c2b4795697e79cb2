/*
 * Checks whether a message id was already recorded as a received MESSAGE id.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun isKnownDuplicate(database: VeldaToDatabase, dedupMessageId: String): Boolean =
    database.receivedIdDao().exists(dedupMessageId, "MESSAGE")
