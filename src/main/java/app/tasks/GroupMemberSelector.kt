/*
 * Loads the contacts whose ids are in selectedIds. Mode 0 returns that list on the caller's
 * dispatcher. Any other mode loads it on the IO dispatcher, then swaps it into the activity's
 * selectedMembers and refreshes the UI, returning whatever updateSelectedMembersUI returns.
 */
package app.tasks

import com.veldato.CreateGroupActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GroupMemberSelector(private val mode: Int, private val activity: CreateGroupActivity, private val selectedIds: Set<Long>) {
    suspend fun run(): Any? {
        return when (mode) {
            0 -> loadSelectedContacts()
            else -> {
                val contacts = withContext(Dispatchers.IO) { loadSelectedContacts() }
                // Clearing before addAll leaves selectedMembers holding exactly the freshly loaded
                // contacts, with no stale or duplicate entries.
                activity.selectedMembers.clear()
                activity.selectedMembers.addAll(contacts)
                activity.updateSelectedMembersUI()
            }
        }
    }

    /**
     * Filters the full contact list in memory and keeps the DAO's order. Ids with no matching
     * contact are dropped, and an empty selection gives an empty list.
     */
    private suspend fun loadSelectedContacts(): List<Contact> {
        val keyManager = KeyManager.getInstance(activity)
        val passphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getDatabase(activity, passphrase)
        val all = database.contactDao().getAllContacts()
        val result = ArrayList<Contact>()
        for (c in all) {
            if (selectedIds.contains(c.id)) result.add(c)
        }
        return result
    }
}
