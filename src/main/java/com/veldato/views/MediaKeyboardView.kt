package com.veldato.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.LazyValueSupplier

/** The chat's emoji keyboard: a grid of emoji; a tap hands the emoji to the composer. */
class MediaKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    var onTextSelected: ((String) -> Unit)? = null
    private val emojiHolder = lazy(LazyValueSupplier(6, this))

    init {
        layoutManager = GridLayoutManager(context, COLUMNS)
        @Suppress("UNCHECKED_CAST")
        val emoji = emojiHolder.value as List<String>
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val cell = TextView(parent.context).apply {
                    textSize = 26f
                    gravity = Gravity.CENTER
                    setPadding(8, 16, 8, 16)
                }
                return object : ViewHolder(cell) {}
            }

            override fun getItemCount() = emoji.size

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val text = emoji[position]
                (holder.itemView as TextView).text = text
                holder.itemView.setOnClickListener { onTextSelected?.invoke(text) }
            }
        }
    }

    companion object {
        private const val COLUMNS = 8

        /** The emoji offered: faces, hands and hearts. */
        @JvmStatic
        fun g(view: MediaKeyboardView): Any =
            ((0x1F600..0x1F64F) + (0x1F44D..0x1F450) + (0x2764..0x2764)).map { String(Character.toChars(it)) }
    }
}
