/*
 * Collects (time, text) pairs from three sources: the lock screen's preferences, call history and
 * contacts. It sorts them newest first, keeps the first LIMIT and puts a short date and time
 * before each one.
 */
package com.veldato.services

import android.content.Context
import com.veldato.LockActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import java.text.DateFormat
import java.util.Date

/**
 * The recent-actions list: what this phone did lately, from the records the app keeps (unlocks
 * and failed attempts, calls, friend requests), newest first, one line each.
 */
object AuditLogFormatter {

    /** Lines for the filter: "security", "calls", "friends" or anything else for all. */
    suspend fun buildEntries(context: Context, filter: String): List<String> {
        val entries = ArrayList<Pair<Long, String>>()
        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        // The lock lines show for "security" and for any filter that is not "calls" or "friends".
        if (filter != "calls" && filter != "friends") {
            val lock = context.getSharedPreferences(LockActivity.PREFS, Context.MODE_PRIVATE)
            val unlocked = lock.getLong("last_unlock_time", 0)
            if (unlocked > 0) entries.add(unlocked to "Unlocked")
            val failed = lock.getInt("failed_before_unlock", 0)
            // Stamped with the unlock time, so it sorts next to "Unlocked". A count of 1 reads "1
            // failed unlock attempt before it", and 3 reads "3 failed unlock attempts before it".
            if (failed > 0) entries.add(unlocked to "$failed failed unlock attempt${if (failed == 1) "" else "s"} before it")
        }
        val keyManager = KeyManager.getInstance(context)
        // The database is only opened once the keys exist; until then only the lock lines can
        // appear.
        if (keyManager.isInitialized()) {
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            if (filter != "security" && filter != "friends") {
                database.callHistoryDao().getAllCallHistoryList().take(LIMIT).forEach {
                    // The enum name is lowercased and its first letter raised, so a name such as
                    // ABC shows as "Abc".
                    entries.add(it.timestamp to "${it.type.name.lowercase().replaceFirstChar(Char::uppercase)} call with ${it.contactName}")
                }
            }
            if (filter != "security" && filter != "calls") {
                database.contactDao().getAllContacts().forEach { entries.add(it.addedTimestamp to "Added ${it.displayName}") }
            }
        }
        // Sorting after merging lets the sources interleave by time; the cap then applies to the
        // combined list.
        return entries.sortedByDescending { it.first }.take(LIMIT).map { (time, text) -> "${format.format(Date(time))}  $text" }
    }

    private const val LIMIT = 100
}
