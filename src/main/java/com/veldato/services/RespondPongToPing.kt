package com.veldato.services

import com.veldato.crypto.RustBridge

/** Generate Pong bytes via RustBridge. */
internal suspend fun respondPongToPing(ctx: DownloadMessageService.DownloadCtx): ByteArray =
    RustBridge.respondToPing(ctx.pingId, true)
