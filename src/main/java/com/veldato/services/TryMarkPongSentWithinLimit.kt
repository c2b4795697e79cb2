package com.veldato.services

/** Try to mark the ping as PONG_SENT with a 5000 ms window. Returns true if allowed. */
internal suspend fun tryMarkPongSentWithinLimit(ctx: DownloadMessageService.DownloadCtx): Boolean =
    ctx.database.pingInboxDao().tryMarkPongSent(
        ctx.pingId,
        System.currentTimeMillis(),
        5000L
    ) > 0
