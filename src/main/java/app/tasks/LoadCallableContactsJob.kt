/*
 * Opens the encrypted database with KeyManager's passphrase, pairs each contact with its last call
 * and hands the sorted list to UpdateContactsTab on the main thread. On any Exception it logs and
 * runs a fallback UI action on the main thread instead.
 */
package app.tasks

import android.util.Log
import com.veldato.NewCallActivity
import com.veldato.adapters.CallableContact
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads all contacts with their last call and hands the sorted list to the UI
class LoadCallableContactsJob(private val activity: NewCallActivity) {

    suspend fun run() {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getDatabase(activity, dbPassphrase)

            val dbContacts = db.contactDao().getAllContacts()

            // Makes one call-history query per contact; a missing voice onion becomes an empty
            // string. Sort order: contacts with any call first, newest last call first, then name
            // ignoring case; A called at 200, B at 100 and C never give A, B, C.
            val callableContacts = dbContacts.map {
                CallableContact(it.id, it.displayName, it.voiceOnion ?: "", db.callHistoryDao().getLastCallForContact(it.id))
            }.sortedWith(compareByDescending<CallableContact> { it.lastCall != null }
                .thenByDescending { it.lastCall?.timestamp }
                .thenBy { it.displayName.lowercase() })

            withContext(Dispatchers.Main, UpdateContactsTab(callableContacts, activity))

        } catch (e: Exception) {
            Log.e("NewCallActivity", "Error loading contacts", e)
            // The fallback replaces the list update, which never runs on this path.
            withContext(Dispatchers.Main) { uiActionCoroutine(6, activity) }
        }
    }
}
