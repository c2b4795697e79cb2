package com.veldato

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Base64
import app.tasks.BackPressCallback
import app.tasks.MessageListUpdater
import app.tasks.MultiTextWatcher
import app.tasks.ScrollListener
import com.veldato.adapters.MessageAdapter
import com.veldato.services.DownloadMessageService
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.services.MessageService
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.DateFormat
import java.util.Date

/** A conversation with one contact: its messages and the composer. */
class ChatActivity : BaseActivity() {

    @JvmField
    var contactId: Long = -1
    var contactName: String = ""
    val keyManager: KeyManager by lazy { KeyManager.getInstance(this) }
    val database: VeldaToDatabase by lazy { VeldaToDatabase.getInstance(this, keyManager.getDatabasePassphrase()) }
    val messageService: MessageService by lazy { MessageService(this) }
    var isInitiatingCall = false
    var isShowingSendButton = false
    var isMediaKeyboardVisible = false
    var isAttachmentPanelVisible = false
    var selfDestructTtlSeconds: Double? = null
    lateinit var sendButtonIcon: ImageView
    private lateinit var messageInput: EditText
    lateinit var messagesRecyclerView: RecyclerView
    var isFirstLoad = true
    val messageAdapter: MessageAdapter by lazy {
        MessageAdapter(contactName, { runCatching { keyManager.decryptMessageContent(it.encryptedContent) }.getOrDefault("") }) {
            DownloadMessageService.start(this, contactId, contactName, it.pingInbox.pingId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        contactName = intent.getStringExtra("CONTACT_NAME") ?: ""
        findViewById<TextView>(R.id.contactNameText).text = contactName
        sendButtonIcon = findViewById(R.id.sendButtonIcon)
        messageInput = findViewById(R.id.messageInput)
        messagesRecyclerView = findViewById(R.id.messagesRecyclerView)
        messagesRecyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        messagesRecyclerView.adapter = messageAdapter
        messagesRecyclerView.addOnScrollListener(ScrollListener(0, this))
        messageInput.addTextChangedListener(MultiTextWatcher(this, 1))
        messageInput.setOnLongClickListener(app.tasks.LongClickListener(this, 2))
        sendButtonIcon.setOnClickListener { send() }
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 2))
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { database.messageDao().markAllAsRead(contactId) }
            loadMessages()
        }
    }

    private val chatReceiver by lazy { app.tasks.ChatMessageReceiver(this) }
    private var reloadJob: Job? = null

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter().apply {
            addAction("com.veldato.MESSAGE_RECEIVED")
            addAction("com.veldato.NEW_PING")
            addAction("com.veldato.DOWNLOAD_FAILED")
        }
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(chatReceiver, filter)
    }

    override fun onStop() {
        unregisterReceiver(chatReceiver)
        super.onStop()
    }

    /** Reloads the conversation once a burst of updates has settled. */
    fun loadMessagesDebounced() {
        reloadJob?.cancel()
        reloadJob = lifecycleScope.launch {
            delay(RELOAD_DEBOUNCE_MS)
            loadMessages()
        }
    }

    /** Reloads the conversation: the messages and the pings still waiting to be downloaded. */
    fun loadMessages() {
        lifecycleScope.launch {
            val myKey = Base64.encodeToString(keyManager.getSigningPublicKey(), Base64.NO_WRAP)
            val (messages, pings, reactions) = withContext(Dispatchers.IO) {
                Triple(
                    database.messageDao().getMessagesForContact(contactId),
                    database.pingInboxDao().getPendingByContact(contactId),
                    database.messageReactionDao().getAggregatesForContact(contactId, myKey),
                )
            }
            val summaries = LinkedHashMap<String, List<String>>()
            reactions.groupByTo(LinkedHashMap(), { it.targetMessageId }) { if (it.count > 1) "${it.emoji} ${it.count}" else it.emoji }
                .forEach { (id, list) -> summaries[id] = list }
            messageAdapter.pendingPings = pings
            val (pinned, rest) = messages.partition { it.isPinned }
            MessageListUpdater(pinned, rest, this@ChatActivity, summaries, false).update()
        }
    }

    /** The latest pinned message above the conversation; hidden when none is pinned. */
    fun updatePinnedBanner(pinned: List<Message>) {
        val banner = findViewById<TextView>(R.id.pinnedBanner)
        val latest = pinned.maxByOrNull { it.timestamp }
        banner.visibility = if (latest == null) View.GONE else View.VISIBLE
        banner.text = latest?.let { "📌 " + runCatching { keyManager.decryptMessageContent(it.encryptedContent) }.getOrDefault("") } ?: ""
    }

    private fun send() {
        val text = messageInput.text.toString().trim()
        if (text.isEmpty()) return
        messageInput.setText("")
        lifecycleScope.launch {
            val result = messageService.sendMessage(contactId, text)
            if (result.isFailure) ThemedToast.show(this@ChatActivity, "Failed to send: ${result.exceptionOrNull()?.message}")
            loadMessages()
        }
    }

    /** The ids a reaction, delete or timer refers to: the message id and its blob id. */
    fun resolveReactionTargetIds(message: Message): Pair<String, String> =
        Pair(message.messageId, message.correlationId ?: message.messageId)

    /** Smallest units per token: 10^9 for SOL, 10^6 for the USD stablecoins. */
    fun getTokenDivisor(token: String?): Double = when (token?.uppercase()) {
        "USDC", "USDT", "USD1" -> 1_000_000.0
        else -> 1_000_000_000.0
    }

    fun formatTime(timestamp: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(timestamp))

    fun formatDate(timestamp: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(timestamp))

    fun hideMediaKeyboard() {
        isMediaKeyboardVisible = false
    }

    fun hideAttachmentPanel() {
        isAttachmentPanelVisible = false
    }

    /** The latest photos on the phone, newest first, for the attachment sheet. */
    fun loadRecentPhotos(): List<Uri> {
        val uris = ArrayList<Uri>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC",
        )?.use { cursor ->
            while (cursor.moveToNext() && uris.size < RECENT_PHOTOS) {
                uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0).toString()))
            }
        }
        return uris
    }

    fun launchImagePreview(uri: Uri) {
        startActivity(Intent(this, ImagePreviewActivity::class.java).setData(uri).putExtra("CONTACT_ID", contactId))
    }

    /** A picked image as JPEG bytes, at most 1280 px on its long side. */
    fun compressImage(uri: Uri): ByteArray? =
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }?.let { compress(it) }

    fun compressImageFromFile(path: String): ByteArray? =
        File(path).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }?.let { compress(it) }

    private fun compress(bitmap: Bitmap): ByteArray {
        val scale = minOf(1f, MAX_IMAGE_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
    }

    companion object {
        private const val RECENT_PHOTOS = 30
        private const val RELOAD_DEBOUNCE_MS = 150L

        /** The delivery-state refreshes ChatRunnable 0 to 4 post: each loads the conversation again. */
        @JvmStatic
        fun `updatePingStatus$lambda$23`(activity: ChatActivity) = activity.loadMessages()

        @JvmStatic
        fun `startPingRefresh$lambda$27`(activity: ChatActivity) = activity.loadMessages()

        @JvmStatic
        fun `checkSent$lambda$24`(activity: ChatActivity) = activity.loadMessages()

        @JvmStatic
        fun `updateSentIndicator$lambda$20`(activity: ChatActivity) = activity.loadMessages()

        @JvmStatic
        fun `checkPingCompletionEnhanced$lambda$42`(activity: ChatActivity) = activity.loadMessages()
        private const val DEFAULT_TTL_SECONDS = 86_400.0

        /** A tap in a chat dialog's content closes the dialog. */
        @JvmStatic
        fun onDialogViewClicked(dialog: android.app.Dialog, view: View) = dialog.dismiss()

        /** A long press on the message field turns the self-destruct timer for the next messages on or off. */
        @JvmStatic
        fun `setupMessageInput$lambda$10`(view: View, activity: ChatActivity): Boolean {
            activity.selfDestructTtlSeconds = if (activity.selfDestructTtlSeconds == null) DEFAULT_TTL_SECONDS else null
            ThemedToast.show(activity, if (activity.selfDestructTtlSeconds != null) "Messages self-destruct after 24 h" else "Self-destruct off")
            return true
        }
        private const val MAX_IMAGE_SIDE = 1280
    }
}
