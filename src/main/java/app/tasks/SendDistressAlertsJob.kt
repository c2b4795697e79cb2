package app.tasks

import android.util.Log
import com.veldato.DuressPinActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.MessageService

/**
 * Sends a distress message to every distress contact and removes each sent
 * message from the local database afterwards.
 */
class SendDistressAlertsJob(private val activity: com.veldato.LockActivity) {
    /**
     * Every Exception is caught and logged here, so a failed alert never reaches the caller.
     */
    suspend fun run() {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val dbPassphrase = keyManager.databasePassphrase
            val database = VeldaToDatabase.getInstance(activity, dbPassphrase)

            // Get all distress-enabled contacts
            val betrayalContacts = database.contactDao().getDistressContacts()

            Log.w("LockActivity", "Found ${betrayalContacts.size} trusted contacts")

            if (betrayalContacts.isEmpty()) {
                Log.w("LockActivity", "No trusted contacts configured - skipping distress alerts")
                return
            }

            // Service used to send the alerts
            val messageService = MessageService(activity)

            // Check if wipe phone is enabled
            val prefs = DuressPinActivity.getPrefs(activity)
            // An unset preference counts as wipe enabled, so the default text says the account is
            // being wiped.
            val wipePhone = prefs.getBoolean("wipe_phone_on_distress", true)

            // The message text depends on whether the phone is being wiped
            val distressMessage = if (wipePhone) {
                "🚨 DISTRESS: This contact has triggered their emergency protocol. Their account is being wiped."
            } else {
                "🚨 DISTRESS: This contact may be in danger."
            }

            var sentCount = 0
            // Each contact has its own try, so one failed send does not stop alerts to the rest.
            betrayalContacts.forEach { contact ->
                try {
                    // Send the distress message to this contact
                    val result = messageService.sendMessage(contact.id, distressMessage)

                    if (result.isSuccess) {
                        // The count includes sends whose local copy could not be deleted
                        // afterwards.
                        sentCount++
                        val message = result.getOrNull()

                        if (message != null) {
                            // Delete the sent distress message from the local database
                            try {
                                // A failed delete is logged on its own and does not undo the count
                                // of a successful send.
                                database.messageDao().deleteMessageById(message.id)
                            } catch (e: Exception) {
                                Log.e("LockActivity", "Failed to erase local distress message", e)
                            }
                        }
                    } else {
                        Log.e("LockActivity", "Failed to queue a distress alert")
                    }

                } catch (e: Exception) {
                    Log.e("LockActivity", "Failed to send a distress alert", e)
                }
            }

            // E.g. "2/3" means one of three contacts got no alert.
            Log.w("LockActivity", "Distress protocol complete: $sentCount/${betrayalContacts.size} alerts sent")

        } catch (e: Exception) {
            Log.e("LockActivity", "Failed to send distress alerts", e)
        }
    }
}
