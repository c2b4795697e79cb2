package com.veldato.views

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The media keyboard's stickers: the images under assets/stickers; a tap picks one by its asset path. */
class StickerPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    data class StickerItem(val assetPath: String)

    var onStickerSelected: ((String) -> Unit)? = null

    init {
        layoutManager = GridLayoutManager(context, COLUMNS)
        adapter = StickerAdapter(this, context.assets.list(DIR).orEmpty().sorted().map { StickerItem("$DIR/$it") })
    }

    class StickerAdapter(private val view: StickerPickerView, private val items: List<StickerItem>) : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val size = (parent.resources.displayMetrics.density * CELL_DP).toInt()
            return object : ViewHolder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) }) {}
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as ImageView).setImageBitmap(view.context.assets.open(item.assetPath).use { BitmapFactory.decodeStream(it) })
            holder.itemView.contentDescription = item.assetPath
            holder.itemView.setOnClickListener(PickerClickListener(this, 4, item))
        }

        companion object {
            @JvmStatic
            fun onStickerClick(adapter: StickerAdapter, item: StickerItem, view: View) = onItemClick(adapter.view, item.assetPath, view)
        }
    }

    companion object {
        const val DIR = "stickers"
        private const val COLUMNS = 4
        private const val CELL_DP = 72

        @JvmStatic
        fun onItemClick(view: StickerPickerView, assetPath: String, clicked: View) {
            onStickerPicked(view, assetPath)
        }

        @JvmStatic
        fun onStickerPicked(view: StickerPickerView, assetPath: String): Any {
            view.onStickerSelected?.invoke(assetPath)
            return Unit
        }
    }
}
