/*
 * Fills the voice-clip list on the contact options screen. It opens the database with the
 * KeyManager passphrase and fetches messages through ContactOptionsDbTask on the IO dispatcher.
 * Back on the calling dispatcher, it either shows the empty-state text or builds a
 * VoiceClipAdapter, so the caller must resume on the main thread. Any exception is caught and
 * logged.
 */
package app.tasks

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldato.ContactOptionsActivity
import com.veldato.adapters.VoiceClipAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.veldato.R

class VoiceContentLoader(private val activity: ContactOptionsActivity) {
    suspend fun load() {
                try {
                    val keyManager = KeyManager.getInstance(activity)
                    val dbPassphrase = keyManager.getDatabasePassphrase()
                    val database = VeldaToDatabase.getInstance(activity, dbPassphrase)

                    // Only the query runs on the IO dispatcher; the KeyManager lookup and
                    // getInstance above run on the caller's dispatcher.
                    val messages = withContext(Dispatchers.IO) {
                        ContactOptionsDbTask(database, activity, 7).invoke()
                    } as List<Message>

                    val recyclerView = activity.findViewById<RecyclerView>(R.id.voiceRecyclerView)
                    val emptyState = activity.findViewById<TextView>(R.id.voiceEmptyState)

                    // The two views are toggled together so that exactly one of the list and the
                    // empty-state text is visible.
                    if (messages.isEmpty()) {
                        recyclerView.visibility = View.GONE
                        emptyState.visibility = View.VISIBLE
                    } else {
                        val items = messages.map {
                            // A missing duration is shown as 0 seconds.
                            VoiceClipAdapter.VoiceItem(
                                filePath = it.voiceFilePath,
                                durationSeconds = it.voiceDuration ?: 0,
                                timestamp = it.timestamp,
                                isSentByMe = it.isSentByMe
                            )
                        }
                        emptyState.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // A new layout manager and adapter are set on every load, replacing any
                        // earlier ones.
                        recyclerView.layoutManager = LinearLayoutManager(activity)
                        recyclerView.adapter = VoiceClipAdapter(items)
                    }
                } catch (e: Exception) {
                    Log.e("ContactOptions", "Failed to load voice content", e)
                }
    }
}
