/*
 * Thin suspend wrappers that each run one DAO query on a VeldaToDatabase.
 */
package app.tasks

import com.veldato.database.VeldaToDatabase

/**
 * Passes 20 as the argument to getRecentLogs.
 */
suspend fun recentCallQualityLogs(database: VeldaToDatabase) =
    database.callQualityLogDao().getRecentLogs(20)

/**
 * Loads every contact, keeps only those with status CONFIRMED, and sorts them newest
 * addedTimestamp first.
 */
suspend fun confirmedContacts(database: VeldaToDatabase) =
    database.contactDao().getAllContacts()
        .filter { it.friendshipStatus == "CONFIRMED" }
        .sortedByDescending { it.addedTimestamp }

suspend fun allContacts(database: VeldaToDatabase) =
    database.contactDao().getAllContacts()

suspend fun countGroupsNeedingAttention(database: VeldaToDatabase) =
    database.groupDao().countGroupsNeedingAttention()

suspend fun totalUnreadCount(database: VeldaToDatabase) =
    database.messageDao().getTotalUnreadCount()
