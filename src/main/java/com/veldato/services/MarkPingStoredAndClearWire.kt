/*
 * Marks the context's ping as message-stored, then clears its wire bytes, both stamped with one
 * shared timestamp.
 */
package com.veldato.services

internal suspend fun DownloadMessageService.markPingStoredAndClearWire(
    ctx: DownloadMessageService.DownloadCtx
) {
    val ts = System.currentTimeMillis()
    ctx.database.pingInboxDao().transitionToMsgStored(ctx.pingId, ts)
    ctx.database.pingInboxDao().clearPingWireBytes(ctx.pingId, ts)
}
