/*
 * Reads a ping's stored wire text and Base64-decodes it without line wrapping; a null lookup stays
 * null.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun DownloadMessageService.loadPingWireBytes(
    database: VeldaToDatabase,
    pingId: String
): ByteArray? = database.pingInboxDao().getPingWireBytes(pingId)?.let { android.util.Base64.decode(it, android.util.Base64.NO_WRAP) }
