/*
 * Fills the contact options screen's media grid with image messages for the current contact. It
 * opens the database with the key manager's passphrase and reads the messages on the IO
 * dispatcher. It then shows either an empty-state label or a three-column grid, whose adapter
 * receives a callback that decrypts items with the same key manager. Any exception is logged, and
 * the views are left as they were.
 */
package app.tasks

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldato.ContactOptionsActivity
import com.veldato.adapters.MediaGridAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.veldato.R

internal suspend fun loadMediaContent(activity: ContactOptionsActivity) {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getDatabase(activity, dbPassphrase)

            // Get all messages with attachment data
            val messages = withContext(Dispatchers.IO) {
                database.messageDao().getImageMessagesForContact(activity.contactId)
            }

            // These view lookups happen after the IO read returns, back on the caller's own
            // context.
            val recyclerView = activity.findViewById<RecyclerView>(R.id.mediaRecyclerView)
            val emptyState = activity.findViewById<TextView>(R.id.mediaEmptyState)

            if (messages.isEmpty()) {
                recyclerView.visibility = View.GONE
                emptyState.visibility = View.VISIBLE
            } else {
                // Messages with null or zero-length attachment data are dropped. A non-empty
                // message list can therefore still produce no items, and the check below covers
                // that case.
                val items = messages.mapNotNull { msg ->
                    val imageData = msg.attachmentData ?: return@mapNotNull null
                    if (imageData.isEmpty()) return@mapNotNull null
                    MediaGridAdapter.MediaItem(
                        encryptedData = imageData,
                        messageId = msg.messageId,
                        timestamp = msg.timestamp
                    )
                }

                if (items.isEmpty()) {
                    recyclerView.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                } else {
                    emptyState.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    recyclerView.layoutManager = GridLayoutManager(activity, 3)
                    // The adapter decrypts media through the key manager
                    val adapter = MediaGridAdapter(items) { encryptedData ->
                        keyManager.decryptData(encryptedData)
                    }
                    recyclerView.adapter = adapter
                }
            }

        } catch (e: Exception) {
            Log.e("ContactOptions", "Failed to load media content", e)
        }
    }
