/*
 * Returns the total unread message count from the message DAO.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase

internal suspend fun VeldaToDatabase.countPendingMessages(): Int = messageDao().getTotalUnreadCount()
