package app.tasks

import android.util.Log
import com.veldato.GroupChatActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads all contacts off the main thread, then hands them to the group invite step
 * on the main thread. Shows a toast if anything fails.
 */
suspend fun loadGroupContacts(activity: GroupChatActivity) {
    try {
        val contacts = withContext(Dispatchers.IO) {
            val keyManager = KeyManager.getInstance(activity)
            val passphrase = keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(activity, passphrase)
            db.contactDao().getAllContacts()
        }

        withContext(Dispatchers.Main) {
                GroupInviteAction(1, contacts, activity).invoke()
        }
    } catch (e: Exception) {
        Log.e("GroupChat", "Failed to load contacts", e)
        ThemedToast.show(activity, "Failed to load contacts")
    }
}
