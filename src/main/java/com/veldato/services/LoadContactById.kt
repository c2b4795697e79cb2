/*
 * Looks up a single contact by its id through the contact DAO.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun VeldaToDatabase.loadContactById(contactId: Long) = contactDao().getContactById(contactId)
