/*
 * Fetches a contact by id through the contact DAO and passes its nullable result straight back.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact

internal suspend fun DownloadMessageService.loadContactForPing(
    database: VeldaToDatabase,
    contactId: Long
): Contact? = database.contactDao().getContactById(contactId)
