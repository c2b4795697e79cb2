/*
 * Reads how many messages are stored for the context's contact.
 */
package com.veldato.services

private suspend fun DownloadMessageService.DownloadCtx.currentMessageCount(): Int {
    return database.messageDao().getMessageCountForContact(contactId)
}
