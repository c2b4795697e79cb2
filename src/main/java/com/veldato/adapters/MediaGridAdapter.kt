/*
 * Shows a fixed list of photo messages as image cells built in code, each as wide as its column
 * and a fixed height. Each bind reads the encrypted file named by encryptedData, passes the bytes
 * through the given decrypt function and decodes the result as a bitmap. All of this runs inside
 * onBindViewHolder, on the thread RecyclerView binds on.
 */
package com.veldato.adapters

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/** A contact's photos in a grid; each cell decrypts its photo's file when it is shown. */
class MediaGridAdapter(
    private val items: List<MediaItem>,
    private val decrypt: (ByteArray) -> ByteArray?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A photo message: its encrypted file (encryptedData is the path), id and time. */
    data class MediaItem(val encryptedData: String, val messageId: String, val timestamp: Long)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * Converts dp to pixels; 110 dp at density 2.0 gives 220 px.
         */
        val size = (parent.resources.displayMetrics.density * CELL_DP).toInt()
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A missing file, a read error or an exception in decrypt gives null, as does decrypt
        // returning null.
        val bytes = runCatching { decrypt(File(item.encryptedData).readBytes()) }.getOrNull()
        (holder.itemView as ImageView).apply {
            contentDescription = item.messageId
            // A null bitmap, from bytes that failed above or did not decode as an image, clears
            // the cell, so a recycled cell never shows the previous photo.
            setImageBitmap(bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        }
    }

    companion object {
        private const val CELL_DP = 110
    }
}
