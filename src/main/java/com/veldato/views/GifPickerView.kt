/*
 * Builds a vertical layout with a button row above a 3-column grid of the files in filesDir/gifs,
 * newest first. refresh rebuilds the grid on init, after Clear and after each pick. Choose GIF
 * only invokes onChooseGif. Grid taps go through onGifPicked, which copies a GIF from outside the
 * directory in, then refreshes and calls onGifSelected.
 */
package com.veldato.views

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * The media keyboard's GIFs: the GIFs sent before (kept under filesDir/gifs), a button to choose
 * another from the phone and one to clear the kept ones; a picked GIF is handed on.
 */
class GifPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * The host sets these callbacks; while they are null, the events are dropped.
     */
    var onGifSelected: ((Uri) -> Unit)? = null
    var onChooseGif: (() -> Unit)? = null
    private val recent = RecyclerView(context).apply { layoutManager = GridLayoutManager(context, COLUMNS) }
    private val dir = File(context.filesDir, DIR)

    init {
        orientation = VERTICAL
        val buttons = LinearLayout(context)
        // The index passed to GifPickerClickListener is 0 for "Choose GIF" and 1 for "Clear".
        listOf("Choose GIF", "Clear").forEachIndexed { action, label ->
            buttons.addView(TextView(context).apply { text = label; setPadding(24, 16, 24, 16); setOnClickListener(GifPickerClickListener(this@GifPickerView, action)) })
        }
        addView(buttons)
        addView(recent)
        refresh()
    }

    private fun refresh() {
        // A new adapter is made on each refresh. A missing directory gives an empty grid, because
        // listFiles returns null and orEmpty turns that into an empty list.
        recent.adapter = GifAdapter(this, dir.listFiles().orEmpty().sortedByDescending { it.lastModified() }.map { Uri.fromFile(it) })
    }

    class GifAdapter(private val view: GifPickerView, private val gifs: List<Uri>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Converts 96 dp to pixels: at density 2.75 this gives 264 px square cells.
            val size = (parent.resources.displayMetrics.density * CELL_DP).toInt()
            return object : RecyclerView.ViewHolder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) }) {}
        }

        override fun getItemCount() = gifs.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageBitmap(gifs[position].path?.let { BitmapFactory.decodeFile(it) })
            holder.itemView.setOnClickListener(PickerClickListener(this, 0, gifs[position]))
        }

        companion object {
            @JvmStatic
            fun onGifClick(adapter: GifAdapter, uri: Uri, view: View) {
                // A grid tap takes the same path as a GIF picked from elsewhere. Its URI is
                // already inside the directory, so it is not copied again.
                onGifPicked(adapter.view, uri)
            }
        }
    }

    companion object {
        private const val DIR = "gifs"
        private const val COLUMNS = 3
        private const val CELL_DP = 96

        @JvmStatic
        fun onPrimaryButtonClick(view: GifPickerView, clicked: View) {
            view.onChooseGif?.invoke()
        }

        @JvmStatic
        fun onSecondaryButtonClick(view: GifPickerView, clicked: View) {
            // Deletes each kept file; when the directory is missing, nothing happens.
            view.dir.listFiles()?.forEach { it.delete() }
            view.refresh()
        }

        /** A GIF chosen on the phone is kept among the recent ones, then handed on. */
        @JvmStatic
        fun onGifPicked(view: GifPickerView, uri: Uri): Any {
            // "Inside" is tested by path prefix. A stream that cannot be opened returns early,
            // with no refresh and no callback. A copied file is named gif_ followed by the current
            // milliseconds.
            val kept = if (uri.path?.startsWith(view.dir.path) == true) uri else {
                val bytes = view.context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return Unit
                Uri.fromFile(File(view.dir.apply { mkdirs() }, "gif_${System.currentTimeMillis()}.gif").apply { writeBytes(bytes) })
            }
            view.refresh()
            view.onGifSelected?.invoke(kept)
            return Unit
        }
    }
}
