/*
 * Fetches the last message for the download context's contact through the message DAO, or null.
 */
package com.veldato.services

import com.veldato.database.entities.Message

internal suspend fun DownloadMessageService.loadLastMessage(
    ctx: DownloadMessageService.DownloadCtx
): Message? =
    ctx.database.messageDao().getLastMessage(ctx.contactId)
