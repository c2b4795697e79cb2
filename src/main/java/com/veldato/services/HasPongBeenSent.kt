package com.veldato.services

import android.util.Log

/** Check if ping state is PONG_SENT (state 2). Returns true if Pong was already sent. */
internal suspend fun hasPongBeenSent(ctx: DownloadMessageService.DownloadCtx): Boolean = try {
    val p = ctx.database.pingInboxDao().getByPingId(ctx.pingId)
    p?.state == 2
} catch (e: Exception) {
    // A read failure returns false, as does a missing record, so sending proceeds.
    Log.e("DownloadMessageService", "Failed to check ping state (proceeding with send): ${e.message}"); false
}
