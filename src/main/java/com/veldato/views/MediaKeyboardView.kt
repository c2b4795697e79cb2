package com.veldato.views

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.LazyValueSupplier
import com.veldato.models.FluentEmojiEntry

/**
 * The chat's media keyboard, in four tabs: emoji (a tap hands the emoji to the composer), Fluent
 * emoji by category and stickers (each sent as a sticker by its asset path), and GIFs.
 */
class MediaKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var onTextSelected: ((String) -> Unit)? = null
    var onStickerSelected: ((String) -> Unit)? = null
    private val emojiHolder = lazy(LazyValueSupplier(6, this))
    val stickers = StickerPickerView(context).apply { onStickerSelected = { this@MediaKeyboardView.onStickerSelected?.invoke(it) } }
    val gifs = GifPickerView(context)
    private val fluentEmoji = RecyclerView(context).apply { layoutManager = GridLayoutManager(context, COLUMNS) }
    private val pages: List<View>

    init {
        orientation = VERTICAL
        val tabs = LinearLayout(context)
        listOf("Emoji", "Fluent", "Stickers", "GIF").forEachIndexed { index, label ->
            tabs.addView(TextView(context).apply { text = label; setPadding(24, 16, 24, 16); setOnClickListener(MediaKeyboardClickListener(this@MediaKeyboardView, index)) })
        }
        addView(tabs)
        @Suppress("UNCHECKED_CAST")
        val legacy = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, COLUMNS)
            adapter = LegacyEmojiAdapter(emojiHolder.value as List<String>, MediaKeyboardCallback(this@MediaKeyboardView, 0))
        }
        val categories = context.assets.list(FLUENT_DIR).orEmpty().sorted()
        val fluent = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = FluentCategoryAdapter(this@MediaKeyboardView, categories)
            })
            addView(fluentEmoji)
        }
        categories.firstOrNull()?.let { showCategory(it) }
        pages = listOf(legacy, fluent, stickers, gifs)
        pages.forEach { addView(it) }
        showPage(0)
    }

    private fun showPage(index: Int) = pages.forEachIndexed { i, page -> page.visibility = if (i == index) VISIBLE else GONE }

    private fun showCategory(category: String) {
        val entries = context.assets.list("$FLUENT_DIR/$category").orEmpty().sorted()
            .map { FluentEmojiEntry(it.substringBeforeLast('.'), "$FLUENT_DIR/$category/$it") }
        fluentEmoji.adapter = FluentEmojiAdapter(entries, MediaKeyboardCallback(this, 2))
    }

    class LegacyEmojiAdapter(private val emoji: List<String>, private val onPick: functions.OneArgFunction) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { textSize = 26f; gravity = Gravity.CENTER; setPadding(8, 16, 8, 16) }) {}

        override fun getItemCount() = emoji.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = emoji[position]
            holder.itemView.setOnClickListener(PickerClickListener(this, 3, emoji[position]))
        }

        companion object {
            @JvmStatic
            fun onEmojiClick(adapter: LegacyEmojiAdapter, emoji: String, view: View) {
                adapter.onPick.invoke(emoji)
            }
        }
    }

    class FluentCategoryAdapter(private val keyboard: MediaKeyboardView, private val categories: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 12, 24, 12) }) {}

        override fun getItemCount() = categories.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = categories[position]
            holder.itemView.setOnClickListener(PickerClickListener(this, 1, categories[position]))
        }

        companion object {
            @JvmStatic
            fun onCategoryClick(adapter: FluentCategoryAdapter, category: String, view: View) = adapter.keyboard.showCategory(category)
        }
    }

    class FluentEmojiAdapter(private val entries: List<FluentEmojiEntry>, private val onPick: functions.OneArgFunction) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = (parent.resources.displayMetrics.density * CELL_DP).toInt()
            return object : RecyclerView.ViewHolder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) }) {}
        }

        override fun getItemCount() = entries.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            (holder.itemView as ImageView).setImageBitmap(holder.itemView.context.assets.open(entry.assetPath).use { BitmapFactory.decodeStream(it) })
            holder.itemView.contentDescription = entry.name
            holder.itemView.setOnClickListener(PickerClickListener(this, 2, entry))
        }

        companion object {
            @JvmStatic
            fun onEmojiClick(adapter: FluentEmojiAdapter, entry: FluentEmojiEntry, view: View) {
                adapter.onPick.invoke(entry)
            }
        }
    }

    companion object {
        private const val COLUMNS = 8
        private const val CELL_DP = 40
        private const val FLUENT_DIR = "fluent"

        /** The emoji offered: faces, hands and hearts. */
        @JvmStatic
        fun g(view: MediaKeyboardView): Any =
            ((0x1F600..0x1F64F) + (0x1F44D..0x1F450) + (0x2764..0x2764)).map { String(Character.toChars(it)) }

        @JvmStatic
        fun onPrimaryButtonClick(view: MediaKeyboardView, clicked: View) = view.showPage(0)

        @JvmStatic
        fun onSecondaryButtonClick(view: MediaKeyboardView, clicked: View) = view.showPage(1)

        @JvmStatic
        fun onTertiaryButtonClick(view: MediaKeyboardView, clicked: View) = view.showPage(2)

        @JvmStatic
        fun onQuaternaryButtonClick(view: MediaKeyboardView, clicked: View) = view.showPage(3)

        @JvmStatic
        fun onTextPicked(view: MediaKeyboardView, emoji: String): Any = onTextSelected(view, emoji)

        @JvmStatic
        fun onTextSelected(view: MediaKeyboardView, emoji: String): Any {
            view.onTextSelected?.invoke(emoji)
            return Unit
        }

        /** A Fluent emoji goes out as a sticker. */
        @JvmStatic
        fun onFluentEmojiPicked(view: MediaKeyboardView, entry: FluentEmojiEntry): Any {
            view.onStickerSelected?.invoke(entry.assetPath)
            return Unit
        }
    }
}
