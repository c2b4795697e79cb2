/*
 * Shows a fixed list of photo URIs as square thumbnails built in code, and passes the tapped URI
 * to onPhotoClick through the companion handler.
 */
package com.veldato.adapters

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** The recent photos strip of the attachment sheet; a tap picks the photo. */
class PhotoPreviewAdapter(
    private val photos: List<Uri>,
    private val onPhotoClick: (Uri) -> Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Square cells of 96 dp, e.g. 288 px at density 3.0.
        val size = (parent.resources.displayMetrics.density * THUMB_DP).toInt()
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun getItemCount() = photos.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val uri = photos[position]
        (holder.itemView as ImageView).setImageURI(uri)
        // The lambda captures this bind's uri, so a recycled cell reports its current photo.
        holder.itemView.setOnClickListener { handlePhotoClick(this, uri, it) }
    }

    companion object {
        private const val THUMB_DP = 96

        @JvmStatic
        fun handlePhotoClick(adapter: PhotoPreviewAdapter, uri: Uri, view: View) {
            // Whatever onPhotoClick returns is ignored.
            adapter.onPhotoClick(uri)
        }
    }
}
