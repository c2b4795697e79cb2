/*
 * A ListAdapter of ChatListItem rows, compared by stableId and equality, with stable item ids.
 * Lists arrive through either updateMessages overload, which wrap each Message with its reaction
 * summary and append the waiting pings; setReactionSummaries rewraps the list already shown.
 * onBindViewHolder fills the single group message layout for both row kinds and attaches listener
 * objects. Their companion handlers route taps, long presses and checkbox changes to the private
 * open, longPress and select, which call the owner's nullable callbacks. Selection lives in
 * isSelectionMode and selectedKeys, swipe state in swipedPosition, and onCurrentListChanged
 * rebinds replies whose quoted message changed.
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import app.tasks.ChatSpanSupplier
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Message
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/**
 * A conversation's rows: messages (sent ones on the right, with their delivery state) and pings
 * waiting to be downloaded. Text is decrypted for display by the given function.
 */
class MessageAdapter(
    private val contactName: String,
    private val decrypt: (Message) -> String,
    private val onPendingPingClick: (ChatListItem.PendingPingItem) -> Unit,
) : ListAdapter<ChatListItem, RecyclerView.ViewHolder>(DIFF) {

    /** What a row's long press, retry and tap run for its message. */
    var onLongPress: ((Message) -> Any?)? = null
    /**
     * Each callback is set by the owner; while it is null, the matching action does nothing.
     */
    var onRetry: ((Message) -> Any?)? = null
    var onOpen: ((Message) -> Any?)? = null
    var onReply: ((Message) -> Any?)? = null
    /** The span that opens a link found in a message's text. */
    var linkSpan: ((String) -> Any?)? = null

    /** While on, rows show a checkbox; the keys are message ids, and "ping:" ids for waiting pings. */
    var isSelectionMode = false
    /**
     * For messages, the key is Message.id as text, not messageId. A LinkedHashSet keeps the order
     * in which rows were ticked, and the adapter itself never clears it.
     */
    val selectedKeys = LinkedHashSet<String>()

    /**
     * Kept so later updateMessages calls can attach summaries; the map is keyed by messageId.
     */
    private var reactionSummaries: Map<String, String> = emptyMap()
    /**
     * The row of the last reply swipe, or NO_POSITION when there is none.
     */
    private var swipedPosition = RecyclerView.NO_POSITION

    init {
        // getItemId returns each item's stableId, the same value DIFF treats as item identity.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = getItem(position).stableId

    /**
     * This overload takes the pings as an argument and does not store them in pendingPings, which
     * the other overload reads.
     */
    fun updateMessages(messages: List<Message>, pendingPings: List<com.veldato.database.entities.PingInbox>) {
        submitList(messages.map { ChatListItem.MessageItem(it, reactionSummaries[it.messageId]) } + pendingPings.map { ChatListItem.PendingPingItem(it) })
    }

    /** The pings still waiting to be downloaded, listed after the messages. */
    var pendingPings: List<com.veldato.database.entities.PingInbox> = emptyList()

    /** Pinned messages first, then the rest and the waiting pings; onCommitted runs once the list shows them. */
    fun updateMessages(pinned: List<Message>, messages: List<Message>, isSelectionActive: Boolean, onCommitted: Runnable) {
        // Pinned messages come before the rest; onCommitted is handed to submitList, so it runs
        // after the diff is applied.
        submitList(
            (pinned + messages).map { ChatListItem.MessageItem(it, reactionSummaries[it.messageId]) } + pendingPings.map { ChatListItem.PendingPingItem(it) },
            onCommitted
        )
    }

    fun setReactionSummaries(summaries: Map<String, String>) {
        reactionSummaries = summaries
        // Each message is copied with its new summary, so a changed one compares unequal and is
        // rebound; pings pass through unchanged. For example, a map of "m1" to "👍 2" makes m1's
        // row end with a new line "👍 2".
        submitList(currentList.map { if (it is ChatListItem.MessageItem) it.copy(reactionSummary = summaries[it.message.messageId]) else it })
    }

    /** A reply's quote is drawn from the message it answers: its row is drawn again when that message changes or goes. */
    override fun onCurrentListChanged(previousList: List<ChatListItem>, currentList: List<ChatListItem>) {
        // Items dropped or added, by equality; an edited message lands in both halves, old and
        // new.
        val changed = (previousList - currentList.toSet()) + (currentList - previousList.toSet())
        // Both ids are collected, because a reply may name its target by either one.
        val ids = changed.filterIsInstance<ChatListItem.MessageItem>().flatMap { listOfNotNull(it.message.messageId, it.message.correlationId) }.toSet()
        // Only rows whose replyToMessageId is in the set are rebound; a null reply id is never in
        // it.
        currentList.forEachIndexed { position, item -> if ((item as? ChatListItem.MessageItem)?.message?.replyToMessageId in ids) notifyItemChanged(position) }
    }

    /**
     * A linear scan that matches messageId only, not correlationId; ping rows never match.
     */
    fun hasMessageId(messageId: String): Boolean =
        currentList.any { it is ChatListItem.MessageItem && it.message.messageId == messageId }

    /** A swiped row (for reply) springs back when the list starts to scroll. */
    fun resetSwipeState() {
        // The position is cleared before the rebind, and the rebind draws that row from scratch.
        val position = swipedPosition
        swipedPosition = RecyclerView.NO_POSITION
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_message, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val check = view.findViewById<CheckBox>(R.id.selectCheck)
        // Detached first: otherwise setting isChecked on a recycled box would fire the previous
        // row's listener and change selectedKeys.
        check.setOnCheckedChangeListener(null)
        check.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        when (val item = getItem(position)) {
            is ChatListItem.MessageItem -> {
                val message = item.message
                // Messages sent by this user have an empty sender line.
                view.findViewById<TextView>(R.id.senderText).text = if (message.isSentByMe) "" else contactName
                val text = label(view, message)
                // A reply quotes the message it answers, found by the id either phone knows it by.
                val quoted = message.replyToMessageId?.let { id ->
                    currentList.firstNotNullOfOrNull { (it as? ChatListItem.MessageItem)?.message?.takeIf { m -> m.messageId == id || m.correlationId == id } }
                }
                view.findViewById<TextView>(R.id.replyPreview).apply {
                    visibility = if (quoted == null) View.GONE else View.VISIBLE
                    // Only the quote's first line is shown, e.g. "You: hello" for a two-line
                    // message sent by this user.
                    this.text = quoted?.let { (if (it.isSentByMe) "You" else contactName) + ": " + label(view, it).lineSequence().first() }
                }
                view.findViewById<TextView>(R.id.messageText).apply {
                    // The reaction summary goes on its own line before links are found, so a web
                    // address inside it is linked too.
                    val shown = withLinks(text + (item.reactionSummary?.let { "\n$it" } ?: ""))
                    // Link movement is set only when spans exist; plain rows keep ordinary touch
                    // handling.
                    movementMethod = if (shown is Spannable) LinkMovementMethod.getInstance() else null
                    this.text = shown
                }
                // messageDelivered is checked before pingDelivered, so a delivered message shows
                // two ticks; a received message shows no state.
                val state = if (!message.isSentByMe) "" else when {
                    message.messageDelivered -> " ✓✓"
                    message.pingDelivered -> " ✓"
                    else -> " …"
                }
                // An edited message says so, as its text is no longer the one first sent.
                view.findViewById<TextView>(R.id.timeText).text =
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(message.timestamp)) + (if (message.isEdited) " · edited" else "") + state
                view.textAlignment = if (message.isSentByMe) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                // An unknown messageType gives -1, which is raised to 0 and treated as TEXT;
                // "VOICE" gives 2.
                val kind = KINDS.indexOf(message.messageType).coerceAtLeast(0)
                check.isChecked = message.id.toString() in selectedKeys
                // The number is kind × 2, plus 1 for received messages: a sent VOICE gives 4 and a
                // received one 5.
                check.setOnCheckedChangeListener(MessageCheckedChangeListener(this, message.id.toString(), kind * 2 + if (message.isSentByMe) 0 else 1))
                view.setOnClickListener(MessageClickListener(this, message, 9))
                view.setOnLongClickListener(MessageLongClickListener(this, message, kind))
                // A new detector is built on every bind, holding the position this bind saw.
                view.setOnTouchListener(GestureTouchListener(GestureDetector(view.context, SwipeToReply(message, position)), 0))
                // Only the user's own undelivered messages get a tap on the time; other rows clear
                // it, so a recycled row loses any earlier one.
                view.findViewById<TextView>(R.id.timeText).setOnClickListener(if (message.isSentByMe && !message.messageDelivered) MessageClickListener(this, message) else null)
            }
            is ChatListItem.PendingPingItem -> {
                // Pings share the layout, so this branch resets each view and listener the message
                // branch sets.
                view.findViewById<TextView>(R.id.senderText).text = contactName
                view.findViewById<TextView>(R.id.messageText).text = "New message — tap to download"
                view.findViewById<TextView>(R.id.timeText).apply { text = ""; setOnClickListener(null) }
                view.findViewById<TextView>(R.id.replyPreview).visibility = View.GONE
                view.setOnTouchListener(null)
                view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                // The + binds before in, so the key tested is "ping:" followed by the pingId.
                check.isChecked = "ping:" + item.pingInbox.pingId in selectedKeys
                check.setOnCheckedChangeListener(MessageCheckedChangeListener(this, "ping:" + item.pingInbox.pingId, 1))
                view.setOnClickListener { onPendingPingClick(item) }
                // With no long press, a ping cannot start selection from its row.
                view.setOnLongClickListener(null)
            }
        }
    }

    /** Photos, voice messages and stickers keep their content in a file or asset, not in the text. */
    private fun label(view: View, message: Message): String = when (message.messageType) {
        "IMAGE" -> view.context.getString(R.string.photo)
        "VOICE" -> view.context.getString(R.string.voice_message) + " (${message.voiceDuration ?: 0}s)"
        "STICKER" -> view.context.getString(R.string.sticker)
        else -> decrypt(message)
    }

    /** The text with each web address in it made a link; the plain text when it has none. */
    private fun withLinks(text: String): CharSequence {
        val spannable = SpannableString(text)
        // Whatever ChatSpanSupplier returns is cast to MatchResult?. When nothing matches or no
        // linkSpan is set, the plain String is returned, which turns off link movement in the
        // bind.
        var match = ChatSpanSupplier(spannable, URL, 1).invoke() as MatchResult?
        if (match == null || linkSpan == null) return text
        while (match != null) {
            // range.last is inclusive, so a match over characters 6 to 24 gets a span from 6 to
            // 25.
            spannable.setSpan(linkSpan!!.invoke(match.value), match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            match = match.next()
        }
        return spannable
    }

    /** A swipe to the right over a row quotes its message in a reply. */
    private inner class SwipeToReply(private val message: Message, private val position: Int) : GestureDetector.SimpleOnGestureListener() {
        /**
         * Needs a start event, and a rightward movement of at least SWIPE_DISTANCE pixels: 100 px
         * is ignored and 150 px replies. Vertical movement and speed are not checked, and swipes
         * do nothing in selection mode.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null || e2.x - e1.x < SWIPE_DISTANCE || isSelectionMode) return false
            // Recorded so that resetSwipeState can rebind this row later.
            swipedPosition = position
            onReply?.invoke(message)
            // Returning true reports the fling as consumed to the detector.
            return true
        }
    }

    private fun select(key: String, isChecked: Boolean) {
        if (isChecked) selectedKeys.add(key) else selectedKeys.remove(key)
    }

    private fun open(message: Message) {
        onOpen?.invoke(message)
    }

    private fun longPress(message: Message): Boolean {
        // In selection mode, false leaves the long press unconsumed and calls nothing.
        if (isSelectionMode) return false
        onLongPress?.invoke(message)
        return true
    }

    companion object {
        /** Message kinds in the order the row listeners number them. */
        private val KINDS = listOf("TEXT", "IMAGE", "VOICE", "FILE", "VIDEO", "STICKER", "LOCATION")
        /**
         * In raw pixels, not dp, so the same distance is shorter on denser screens.
         */
        private const val SWIPE_DISTANCE = 120
        private val URL = Regex("https?://\\S+")

        /** Rows and their attachments hand each touch to the swipe detector and still get their taps and long presses. */
        @JvmStatic
        fun onMessageTouch(detector: GestureDetector, view: View, event: MotionEvent): Boolean {
            // The detector sees every event, and returning false still lets the view deliver its
            // clicks and long clicks.
            detector.onTouchEvent(event)
            return false
        }

        @JvmStatic
        fun onAttachmentTouch(detector: GestureDetector, view: View, event: MotionEvent) = onMessageTouch(detector, view, event)

        /**
         * Retry goes straight to onRetry, whatever the selection mode.
         */
        @JvmStatic fun onRetryClick(adapter: MessageAdapter, message: Message, view: View) { adapter.onRetry?.invoke(message) }
        @JvmStatic fun onImageClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)
        @JvmStatic fun onVoicePlayClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)
        @JvmStatic fun onFileClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)
        @JvmStatic fun onVideoClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)
        /**
         * Goes straight to onLongPress, skipping the selection-mode check in longPress.
         */
        @JvmStatic fun onReactionClick(adapter: MessageAdapter, message: Message, view: View) { adapter.onLongPress?.invoke(message) }
        @JvmStatic fun onReplyPreviewClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)
        @JvmStatic fun onDownloadClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)
        @JvmStatic fun onLinkClick(adapter: MessageAdapter, message: Message, view: View) = adapter.open(message)

        /** A tap on a row: in selection mode it ticks the row, otherwise the message opens. */
        @JvmStatic
        fun onMessageClick(adapter: MessageAdapter, message: Message, view: View) {
            // toggle() fires the checkbox's listener, which updates selectedKeys through select.
            if (adapter.isSelectionMode) view.findViewById<CheckBox>(R.id.selectCheck).toggle() else adapter.open(message)
        }

        /**
         * All the long-press handlers share longPress, so each bubble acts the same way.
         */
        @JvmStatic fun onMessageLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onTextBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onImageBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onVoiceBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onFileBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onVideoBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onStickerBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)
        @JvmStatic fun onLocationBubbleLongClick(adapter: MessageAdapter, message: Message, view: View) = adapter.longPress(message)

        /**
         * Every selection handler does the same thing; the key was fixed when the row was bound.
         */
        @JvmStatic fun onSentTextSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onReceivedTextSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onSentVoiceSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onReceivedVoiceSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onSentImageSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onReceivedImageSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onSentFileSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onReceivedFileSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onSentVideoSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)
        @JvmStatic fun onReceivedVideoSelectionChanged(adapter: MessageAdapter, key: String, button: CompoundButton, isChecked: Boolean) = adapter.select(key, isChecked)

        /** The latest SOL price in USD, shared by the payment rows. */
        @JvmStatic
        var cachedSolPrice: Double = 0.0

        /**
         * Items are the same when their stableId matches and need no redraw when they are equal as
         * values.
         */
        private val DIFF = object : DiffUtil.ItemCallback<ChatListItem>() {
            override fun areItemsTheSame(a: ChatListItem, b: ChatListItem) = a.stableId == b.stableId
            override fun areContentsTheSame(a: ChatListItem, b: ChatListItem) = a == b
        }
    }
}
