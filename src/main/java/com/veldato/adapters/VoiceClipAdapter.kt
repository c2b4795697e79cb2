/*
 * Shows a fixed list of voice clips as plain text rows built in code, with direction and length,
 * e.g. "▶ You · 1:15". A tap reads the clip's encrypted file, decrypts it with the app's
 * KeyManager and passes the result to VoiceRecorder.play. The file is read and decrypted in the
 * click handler, and a failure is only logged.
 */
package com.veldato.adapters

import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.crypto.KeyManager
import com.veldato.utils.VoiceRecorder
import java.io.File

/** A contact's voice clips, one row each (who sent it and how long it is); a tap plays the clip. */
class VoiceClipAdapter(private val items: List<VoiceItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A voice message: its encrypted file, length, time and direction. */
    data class VoiceItem(val filePath: String?, val durationSeconds: Int, val timestamp: Long, val isSentByMe: Boolean)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * 12 dp of padding on every side, e.g. 36 px at density 3.0.
         */
        val padding = (parent.resources.displayMetrics.density * 12).toInt()
        val row = TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val row = holder.itemView as TextView
        // Seconds become minutes and zero-padded seconds: 75 gives "1:15" and 9 gives "0:09".
        row.text = "▶ ${if (item.isSentByMe) "You" else "Them"} · %d:%02d".format(item.durationSeconds / 60, item.durationSeconds % 60)
        row.setOnClickListener {
            // A clip with no file path ignores the tap.
            val path = item.filePath ?: return@setOnClickListener
            // A missing file, a decryption error or a playback error is caught and logged, so the
            // tap fails silently for the user.
            runCatching { VoiceRecorder.play(KeyManager.getInstance(row.context).decryptData(File(path).readBytes())) }
                .onFailure { Log.w("VoiceClipAdapter", "Voice clip could not be played", it) }
        }
    }
}
