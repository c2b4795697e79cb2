/*
 * Moves this ping's inbox record to PONG_SENT through the DAO, stamped with the current time, then
 * logs the DAO's result.
 */
package com.veldato.services

import android.util.Log

internal suspend fun transitionPingToPongSent(ctx: DownloadMessageService.DownloadCtx): Int {
    val dbResult = ctx.database.pingInboxDao()
        .transitionToPongSent(ctx.pingId, System.currentTimeMillis())
    // Only the first 8 characters of pingId are logged.
    return Log.d("DownloadMessageService", "DB transition to PONG_SENT: result=$dbResult for pingId=" + ctx.pingId.take(8))
}
