package com.veldato.services

import com.veldato.database.entities.PingInbox

/** Load PingInbox record from database. */
internal suspend fun getPingInbox(ctx: DownloadMessageService.DownloadCtx): PingInbox? =
    ctx.database.pingInboxDao().getByPingId(ctx.pingId)
