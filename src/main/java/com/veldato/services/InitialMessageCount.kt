/*
 * Counts stored messages for the context's contact through the message DAO.
 */
package com.veldato.services

private suspend fun DownloadMessageService.DownloadCtx.initialMessageCount(): Int {
    return database.messageDao().getMessageCountForContact(contactId)
}
