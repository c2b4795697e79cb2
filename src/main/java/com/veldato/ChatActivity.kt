/*
 * Runs one conversation: it reads the contact from the intent extras, lists its messages from the
 * encrypted database, and sends text, images, stickers, GIFs, voice notes, reactions, pins and
 * edits through MessageService and helper tasks. Nearly every change ends in loadMessages. That
 * method marks messages read and expires timed ones, reads messages, pending pings and reactions
 * on the IO dispatcher, and hands them to MessageListUpdater; broadcasts and a 150 ms debounce
 * trigger the same reload. A long press opens a popup whose labels and reactions route through the
 * companion's handlers, and the popup's message stays in actionTarget for later dialogs. Many
 * listeners are built from helper classes that are given this activity and a number.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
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
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Base64
import app.tasks.AsyncTaskLambda
import app.tasks.BackPressCallback
import app.tasks.ChatCallback
import app.tasks.ChatActionLambda
import app.tasks.ChatCoroutine
import app.tasks.ChatDialogClickListener
import app.tasks.ChatDialogDismissListener
import app.tasks.ChatMessagePinTask
import app.tasks.ChatMessageRouter
import app.tasks.ChatPopupClickListener
import app.tasks.ChatSendCoroutine
import app.tasks.ChatThreadDeleter
import app.tasks.ClaimAndDownloadTask
import app.tasks.DeleteMessagesTask
import app.tasks.DialogActionListener
import app.tasks.ErrorToastTask
import app.tasks.MessageListUpdater
import app.tasks.MultiTextWatcher
import app.tasks.ScrollListener
import app.tasks.loadReactionAggregates
import app.tasks.loadRenderablePings
import com.veldato.adapters.MessageAdapter
import com.veldato.services.DownloadMessageService
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.VaultItem
import com.veldato.services.MessageService
import com.veldato.services.sendImageMessage
import com.veldato.services.sendPinMessageBlock
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import com.veldato.utils.VoiceRecorder
import com.veldato.views.AvatarView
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
import java.util.UUID
import java.util.concurrent.CancellationException

/** A conversation with one contact: its messages and the composer. */
class ChatActivity : BaseActivity() {

    /**
     * -1 when the intent carries no contact id; every database query and send here uses it.
     */
    @JvmField
    var contactId: Long = -1
    var contactName: String = ""
    var contactAddress: String = ""
    /**
     * The user's own signing key as one base64 line, computed once, on first read.
     */
    val myPubKeyBase64: String by lazy { Base64.encodeToString(keyManager.getSigningPublicKey(), Base64.NO_WRAP) }
    lateinit var contactAvatar: AvatarView
    @JvmField
    var hasDownloadedOnce = false
    /**
     * Set by showReply and read by send, which sends the reply with this message's id.
     */
    private var replyingTo: Message? = null
    /**
     * The message whose popup was opened last; the reaction handler and the edit dialog's save
     * both act on it.
     */
    private var actionTarget: Message? = null
    /**
     * The edit dialog's text field, kept so that the save handler can read the new text.
     */
    private var editInput: EditText? = null
    /**
     * Launchers are registered as fields, during construction, because the activity result API
     * must be registered before the activity is started.
     */
    private val previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ChatCallback(this, 0) as ActivityResultCallback<ActivityResult>)
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent(), ChatCallback(this, 1) as ActivityResultCallback<Uri>)
    /**
     * A cancelled pick gives null, and nothing happens; a picked GIF goes to the media keyboard's
     * GIF view.
     */
    private val gifPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { com.veldato.views.GifPickerView.onGifPicked(findViewById<com.veldato.views.MediaKeyboardView>(R.id.mediaKeyboard).gifs, it) }
    }
    private val micPermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), ChatCallback(this, 2) as ActivityResultCallback<Boolean>)
    /** The attachment sheet's strip reads the phone's photos once that is allowed. */
    private val photosPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) showRecentPhotos?.invoke() }
    /**
     * Set by showAttachmentSheet just before the photo permission is requested, so a grant fills
     * the sheet that asked.
     */
    private var showRecentPhotos: (() -> Unit)? = null
    /**
     * The recorder, keys, database and message service are each created on first use; the database
     * opens with the passphrase from KeyManager.
     */
    val voiceRecorder by lazy { VoiceRecorder(this) }
    val keyManager: KeyManager by lazy { KeyManager.getInstance(this) }
    val database: VeldaToDatabase by lazy { VeldaToDatabase.getInstance(this, keyManager.getDatabasePassphrase()) }
    val messageService: MessageService by lazy { MessageService(this) }
    @JvmField var isInitiatingCall = false
    var isShowingSendButton = false
    var isMediaKeyboardVisible = false
    var isAttachmentPanelVisible = false
    /**
     * Null means outgoing messages carry no timer.
     */
    var selfDestructTtlSeconds: Double? = null
    /**
     * Seconds to milliseconds: 60.0 becomes 60_000, and null stays null.
     */
    private val selfDestructMs: Long? get() = selfDestructTtlSeconds?.let { (it * 1000).toLong() }
    lateinit var sendButtonIcon: ImageView
    private lateinit var messageInput: EditText
    lateinit var messagesRecyclerView: RecyclerView
    var isFirstLoad = true
    /**
     * Lazy because it needs contactName, which onCreate reads from the intent before the list
     * first touches the adapter. Content that fails to decrypt shows as an empty string, and the
     * third lambda claims and downloads a waiting ping.
     */
    val messageAdapter: MessageAdapter by lazy {
        MessageAdapter(contactName, { runCatching { keyManager.decryptMessageContent(it.encryptedContent) }.getOrDefault("") }) {
            lifecycleScope.launch { ClaimAndDownloadTask(it.pingInbox.pingId, this@ChatActivity).run() }
        }.apply {
            onLongPress = ChatMessageRouter(this@ChatActivity, 1)
            onRetry = ChatMessageRouter(this@ChatActivity, 5)
            onOpen = ChatMessageRouter(this@ChatActivity, 12)
            onReply = ChatMessageRouter(this@ChatActivity, 3)
            linkSpan = { url -> app.tasks.ChatSpanSupplier(url, this@ChatActivity, 0).invoke() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // These extras must be read before messageAdapter is first used below, or the adapter
        // captures an empty name.
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        contactName = intent.getStringExtra("CONTACT_NAME") ?: ""
        contactAddress = intent.getStringExtra("CONTACT_ADDRESS") ?: ""
        findViewById<TextView>(R.id.contactNameText).text = contactName
        contactAvatar = findViewById(R.id.contactAvatar)
        findViewById<View>(R.id.chatMenuButton).setOnClickListener {
            AlertDialog.Builder(this).setItems(arrayOf("Select messages", "Delete chat"), ChatDialogClickListener(this, 0)).show()
        }
        findViewById<View>(R.id.cancelReplyButton).setOnClickListener { showReply(null) }
        findViewById<View>(R.id.attachButton).setOnClickListener { showAttachmentSheet() }
        setupMediaKeyboard()
        findViewById<View>(R.id.deleteSelectedButton).setOnClickListener { deleteSelected() }
        findViewById<View>(R.id.cancelSelectionButton).setOnClickListener { toggleSelectionMode() }
        sendButtonIcon = findViewById(R.id.sendButtonIcon)
        messageInput = findViewById(R.id.messageInput)
        messagesRecyclerView = findViewById(R.id.messagesRecyclerView)
        // Stacking from the end keeps the newest messages at the bottom, with the view anchored
        // there.
        messagesRecyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        messagesRecyclerView.adapter = messageAdapter
        messagesRecyclerView.addOnScrollListener(ScrollListener(0, this))
        val jumpButton = findViewById<View>(R.id.scrollToBottomButton)
        messagesRecyclerView.addOnScrollListener(app.tasks.ScrollVisibilityListener(jumpButton, 0))
        jumpButton.setOnClickListener { messagesRecyclerView.scrollToPosition(messageAdapter.itemCount - 1) }
        messagesRecyclerView.addOnLayoutChangeListener(app.tasks.ChatLayoutListener(messageInput, this, messagesRecyclerView, messageInput, kotlin.jvm.internal.Ref.IntRef(), 1))
        messageInput.addTextChangedListener(MultiTextWatcher(this, 1))
        messageInput.setOnLongClickListener(app.tasks.LongClickListener(this, 2))
        sendButtonIcon.setOnClickListener { send() }
        sendButtonIcon.setOnTouchListener(app.tasks.DispatchTouchListener(0, this))
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.callButton).setOnClickListener {
            // The flag blocks a second tap from starting another call before the first one is
            // placed.
            if (!isInitiatingCall) {
                isInitiatingCall = true
                lifecycleScope.launch { app.tasks.VoiceCallCoroutine(this@ChatActivity, 0).invoke(null) }
            }
        }
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 2))
        // Receivers are registered before the first load, so an update that arrives during that
        // load still triggers a reload.
        listenForChatUpdates()
        lifecycleScope.launch {
            // The same header call the profile receiver makes for a new photo runs first; the
            // messages load after it in the same coroutine.
            ChatCoroutine(this@ChatActivity, null, 8).invoke()
            loadMessages()
        }
    }

    /** What the chat listed while another screen covered it is read once it shows again. */
    override fun onResume() {
        super.onResume()
        // Marks messages read on the IO dispatcher each time the screen comes back, not only on
        // create.
        lifecycleScope.launch(Dispatchers.IO) { database.messageDao().markAllAsRead(contactId) }
    }

    private val chatReceiver by lazy { app.tasks.ChatMessageReceiver(this) }
    private var reloadJob: Job? = null
    private var expiryJob: Job? = null

    /** Registered while the chat exists, so a chat that another screen covers still follows its messages. */
    private fun listenForChatUpdates() {
        val filter = IntentFilter().apply {
            addAction("com.veldato.MESSAGE_RECEIVED")
            addAction("com.veldato.NEW_PING")
            addAction("com.veldato.DOWNLOAD_FAILED")
        }
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(chatReceiver, filter)
        val profile = IntentFilter("com.veldato.PROFILE_UPDATED")
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(profileReceiver, profile, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(profileReceiver, profile)
    }

    /** A new photo from the contact shows on the header. */
    private val profileReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts about other contacts are ignored.
            if (intent.getLongExtra("CONTACT_ID", -1) == contactId) lifecycleScope.launch { ChatCoroutine(this@ChatActivity, null, 8).invoke() }
        }
    }

    override fun onDestroy() {
        // Both receivers stay registered for the activity's whole life, not only while it is in
        // front, so they are unregistered only here.
        unregisterReceiver(chatReceiver)
        unregisterReceiver(profileReceiver)
        super.onDestroy()
    }

    /** Reloads the conversation once a burst of updates has settled. */
    fun loadMessagesDebounced() {
        // Each call cancels the pending one, so only the last call of a burst runs: calls at 0,
        // 100 and 200 ms give a single reload at 350 ms.
        reloadJob?.cancel()
        reloadJob = lifecycleScope.launch {
            delay(RELOAD_DEBOUNCE_MS)
            loadMessages()
        }
    }

    /** Reloads the conversation: the messages and the pings still waiting to be downloaded. */
    fun loadMessages() {
        // Messages that come while the chat is in front are read as they show.
        val shown = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
        lifecycleScope.launch {
            val (messages, pings, reactions) = try {
                withContext(Dispatchers.IO) {
                    // Marking read, starting timers and deleting expired rows all happen before
                    // the query, so the list never shows a message whose time is already up.
                    if (shown) database.messageDao().markAllAsRead(contactId)
                    // Timers start once the chat is open; messages whose time is up are gone before the list loads.
                    database.messageDao().activatePendingTtls(contactId, System.currentTimeMillis())
                    database.messageDao().deleteExpiredMessages(System.currentTimeMillis())
                    Triple(
                        database.messageDao().getMessagesForContact(contactId),
                        loadRenderablePings(database, this@ChatActivity),
                        loadReactionAggregates(database, this@ChatActivity),
                    )
                }
            } catch (e: CancellationException) {
                // A cancelled load must end as cancelled rather than be reported as an error;
                // java.util.concurrent.CancellationException is the type coroutines cancel with on
                // the JVM.
                throw e
            } catch (e: Exception) {
                // On any other failure, the error toast shows and the list stays as it was.
                return@launch ErrorToastTask(0, this@ChatActivity, e).run()
            }
            val summaries = LinkedHashMap<String, List<String>>()
            // Per message id, a count above 1 is shown next to the emoji: three thumbs-up and one
            // heart on a message give "👍 3" and "❤️".
            reactions.groupByTo(LinkedHashMap(), { it.targetMessageId }) { if (it.count > 1) "${it.emoji} ${it.count}" else it.emoji }
                .forEach { (id, list) -> summaries[id] = list }
            // The pending pings are set before the list update, so rows rendered in that update
            // see them.
            messageAdapter.pendingPings = pings
            // Pinned messages are split out and passed to the updater separately from the rest.
            val (pinned, rest) = messages.partition { it.isPinned }
            MessageListUpdater(pinned, rest, this@ChatActivity, summaries, messageAdapter.isSelectionMode).update()
            // Only the earliest expiry is scheduled; the reload it triggers schedules the next
            // one.
            messages.mapNotNull { it.selfDestructAt }.minOrNull()?.let { at ->
                expiryJob?.cancel()
                // The reload comes 50 ms after the expiry, so its delete sees the time as passed.
                // For an expiry ten seconds ahead the delay is 10_050 ms; an expiry already past
                // gives 50 ms.
                expiryJob = lifecycleScope.launch { delay((at - System.currentTimeMillis()).coerceAtLeast(0) + 50); loadMessages() }
            }
        }
    }

    /** The latest pinned message above the conversation; hidden when none is pinned. */
    fun updatePinnedBanner(pinned: List<Message>) {
        val banner = findViewById<TextView>(R.id.pinnedBanner)
        // When several messages are pinned, the most recent by timestamp wins.
        val latest = pinned.maxByOrNull { it.timestamp }
        banner.visibility = if (latest == null) View.GONE else View.VISIBLE
        // Content that fails to decrypt leaves just the pin emoji.
        banner.text = latest?.let { "📌 " + runCatching { keyManager.decryptMessageContent(it.encryptedContent) }.getOrDefault("") } ?: ""
    }

    private fun send() {
        val text = messageInput.text.toString().trim()
        // Input of only whitespace sends nothing and leaves the field as it is.
        if (text.isEmpty()) return
        // The field clears at once, before the send finishes.
        messageInput.setText("")
        // The id is taken before showReply(null) clears replyingTo.
        val replyTo = replyingTo?.messageId
        showReply(null)
        lifecycleScope.launch {
            app.tasks.sendMessageWithSelfDestruct(this@ChatActivity, false, text, replyTo, false)
            loadMessages()
        }
    }

    /** The quoted message above the input while a reply is written; null hides it. */
    private fun showReply(message: Message?) {
        replyingTo = message
        findViewById<View>(R.id.replyBar).visibility = if (message == null) View.GONE else View.VISIBLE
        // Fills the reply bar's name and text views with the quoted message.
        if (message != null) app.tasks.ChatFunction(0, this).invoke(message, findViewById(R.id.replyName), findViewById(R.id.replyText))
    }

    /** Turns row selection on or off; the bar with the delete button shows while it is on. */
    fun toggleSelectionMode() {
        messageAdapter.isSelectionMode = !messageAdapter.isSelectionMode
        // The selection is emptied on every switch, on or off, so selection mode always starts
        // with nothing ticked.
        messageAdapter.selectedKeys.clear()
        findViewById<View>(R.id.selectionBar).visibility = if (messageAdapter.isSelectionMode) View.VISIBLE else View.GONE
    }

    private fun deleteSelected() {
        // A copy, so that toggleSelectionMode clearing the adapter's set cannot change the keys
        // being deleted.
        val keys = messageAdapter.selectedKeys.toSet()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { DeleteMessagesTask(this@ChatActivity, keys, kotlin.jvm.internal.Ref.BooleanRef()).run() }
            // Selection mode ends only after the delete has finished.
            toggleSelectionMode()
            loadMessages()
        }
    }

    /** Marks a waiting ping for download; 0 when it was already taken. */
    suspend fun claimPing(pingId: String): Int = ChatSendCoroutine(0, this, pingId).run() as Int

    /** The image the preview saved for sending, as it is. */
    fun loadEditedImage(path: String): ByteArray? = File(path).takeIf { it.exists() }?.readBytes()

    suspend fun sendImageMessage(bytes: ByteArray) {
        // The bytes travel as one base64 line, together with the self-destruct time in ms, or
        // null.
        val result = messageService.sendImageMessage(contactId, Base64.encodeToString(bytes, Base64.NO_WRAP), selfDestructMs)
        if (result.isFailure) ThemedToast.show(this, "Failed to send image")
        // Reloads whether or not the send succeeded.
        loadMessages()
    }

    /** The actions for one message, with a row of reactions above them. */
    private fun showMessageActionsPopup(message: Message) {
        // Remembered so that the edit dialog's save can find the message after the popup has
        // closed.
        actionTarget = message
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val popup = PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        val reactions = LinearLayout(this)
        // The six reactions form the top row; a reaction tap goes through ChatPopupClickListener
        // with 1, and the action labels below use 0.
        for (emoji in REACTIONS) reactions.addView(actionView(emoji, ChatPopupClickListener(emoji, this, popup, message, 1)))
        content.addView(reactions)
        val labels = ArrayList(listOf("Reply", "Copy", "Forward", if (message.isPinned) "Unpin" else "Pin"))
        // Edit is offered only for the user's own text messages, Resend only for the user's own
        // undelivered messages, and Keep in vault only for photos and voice messages; Select and
        // Delete always come last.
        if (message.isSentByMe && message.messageType == "TEXT") labels.add("Edit")
        if (message.isSentByMe && !message.messageDelivered) labels.add("Resend")
        if (message.messageType == "IMAGE" || message.messageType == "VOICE") labels.add("Keep in vault")
        labels.addAll(listOf("Select", "Delete"))
        for (label in labels) content.addView(actionView(label, ChatPopupClickListener(label, this, popup, message, 0)))
        // The popup is centered over the list, wherever the message sits.
        popup.showAtLocation(messagesRecyclerView, android.view.Gravity.CENTER, 0, 0)
    }

    /** A photo or voice message kept in the vault: its bytes decrypted from their file, with who sent it and when. */
    private fun keepInVault(message: Message) {
        lifecycleScope.launch {
            val kept = withContext(Dispatchers.IO) {
                runCatching {
                    // A voice message uses its file path and an image uses its attachment path; a
                    // null path fails the !! below and is caught.
                    val path = if (message.messageType == "VOICE") message.voiceFilePath else message.attachmentData
                    database.vaultItemDao().insert(VaultItem(
                        id = UUID.randomUUID().toString(),
                        type = message.messageType.lowercase(),
                        data = Base64.encodeToString(keyManager.decryptData(File(path!!).readBytes()), Base64.NO_WRAP),
                        duration = message.voiceDuration?.toDouble(),
                        senderName = if (message.isSentByMe) "You" else contactName,
                        sourceTimestamp = message.timestamp,
                        createdAtMs = System.currentTimeMillis(),
                    ))
                }.isSuccess
            }
            ThemedToast.show(this@ChatActivity, if (kept) "Kept in vault" else "Failed to keep in vault")
        }
    }

    /**
     * The padding is in pixels.
     */
    private fun actionView(label: String, listener: View.OnClickListener) = TextView(this).apply {
        text = label
        setPadding(32, 24, 32, 24)
        setOnClickListener(listener)
    }

    private fun react(message: Message, emoji: String) {
        lifecycleScope.launch {
            // Reactions are addressed by the message id and the blob id from
            // resolveReactionTargetIds.
            val (messageId, blobId) = resolveReactionTargetIds(message)
            withContext(Dispatchers.IO) { app.tasks.sendReactionCoroutine(this@ChatActivity, messageId, emoji, blobId, true) }
            loadMessages()
        }
    }

    private fun setPinned(message: Message, pinned: Boolean) {
        lifecycleScope.launch {
            val (messageId, blobId) = resolveReactionTargetIds(message)
            // Pinning sets the flag directly; unpinning goes through ChatMessagePinTask.
            if (pinned) withContext(Dispatchers.IO) { database.messageDao().setPinned(message.id, true) } else ChatMessagePinTask(0, this@ChatActivity, message.id).run()
            // The list shows the new pin state before the pin block is sent to the contact.
            loadMessages()
            withContext(Dispatchers.IO) { messageService.sendPinMessageBlock(contactId, messageId, pinned, blobId) }
        }
    }

    /**
     * Content that fails to decrypt becomes an empty string, and copy, forward, edit and the reply
     * quote use that string.
     */
    private fun decrypted(message: Message) = runCatching { keyManager.decryptMessageContent(message.encryptedContent) }.getOrDefault("")

    /** The ids a reaction, delete or timer refers to: the message id and its blob id. */
    fun resolveReactionTargetIds(message: Message): Pair<String, String> =
        Pair(message.messageId, message.correlationId ?: message.messageId)

    /** Smallest units per token: 10^9 for SOL, 10^6 for the USD stablecoins. */
    fun getTokenDivisor(token: String?): Double = when (token?.uppercase()) {
        "USDC", "USDT", "USD1" -> 1_000_000.0
        else -> 1_000_000_000.0
    }

    /**
     * Short time and medium date, in the device's locale.
     */
    fun formatTime(timestamp: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(timestamp))

    fun formatDate(timestamp: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(timestamp))

    fun hideMediaKeyboard() {
        isMediaKeyboardVisible = false
        findViewById<View>(R.id.mediaKeyboard).visibility = View.GONE
    }

    /** The media button opens the keyboard: emoji go into the field, stickers and GIFs are sent at once. */
    private fun setupMediaKeyboard() {
        val keyboard = findViewById<com.veldato.views.MediaKeyboardView>(R.id.mediaKeyboard)
        findViewById<View>(R.id.mediaButton).setOnClickListener {
            // The same button opens and closes the keyboard.
            if (isMediaKeyboardVisible) hideMediaKeyboard() else {
                isMediaKeyboardVisible = true
                keyboard.visibility = View.VISIBLE
            }
        }
        keyboard.onTextSelected = { messageInput.append(it) }
        // A sticker is sent straight away, and the list is reloaded.
        keyboard.onStickerSelected = { path -> lifecycleScope.launch { ChatSendCoroutine(3, this@ChatActivity, path).run(); loadMessages() } }
        keyboard.gifs.onChooseGif = { gifPicker.launch("image/gif") }
        // Only a URI with a path is sent; this path does not reload the list.
        keyboard.gifs.onGifSelected = { uri -> lifecycleScope.launch { uri.path?.let { ChatSendCoroutine(1, this@ChatActivity, it).run() } } }
    }

    fun hideAttachmentPanel() {
        isAttachmentPanelVisible = false
    }

    /** The latest photos on the phone, newest first, for the attachment sheet. */
    fun loadRecentPhotos(): List<Uri> {
        val uris = ArrayList<Uri>()
        // Asks only for ids, newest added first, and stops after RECENT_PHOTOS rows; a null cursor
        // gives an empty list.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC",
        )?.use { cursor ->
            while (cursor.moveToNext() && uris.size < RECENT_PHOTOS) {
                // Each content URI is the images collection with the row id appended.
                uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0).toString()))
            }
        }
        return uris
    }

    fun launchImagePreview(uri: Uri) {
        previewLauncher.launch(Intent(this, ImagePreviewActivity::class.java).setData(uri).putExtra("CONTACT_ID", contactId))
    }

    /** The attachment sheet: recent photos to tap, and the gallery for any other image. */
    private fun showAttachmentSheet() {
        // hideAttachmentPanel clears this flag again when a sheet action runs.
        isAttachmentPanelVisible = true
        val sheet = com.veldato.utils.GlassBottomSheetDialog(this)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val photos = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@ChatActivity, LinearLayoutManager.HORIZONTAL, false) }
        content.addView(photos)
        content.addView(actionView(getString(R.string.gallery)) {
            sheet.dismiss()
            hideAttachmentPanel()
            imagePicker.launch("image/*")
        })
        // The two money actions pass 9 and 10 to ChatCoroutine.
        listOf(R.string.send_money to 9, R.string.request_money to 10).forEach { (label, kind) ->
            content.addView(actionView(getString(label)) {
                sheet.dismiss()
                hideAttachmentPanel()
                lifecycleScope.launch { ChatCoroutine(this@ChatActivity, null, kind).invoke() }
            })
        }
        sheet.setContentView(content)
        sheet.show()
        // Set after the sheet shows and before the permission request, so a grant loads photos
        // into this sheet's strip.
        showRecentPhotos = { lifecycleScope.launch { app.tasks.AsyncTaskLambda(photos, this@ChatActivity, sheet, 3).invoke(this) } }
        // The permission is asked every time the sheet opens: READ_MEDIA_IMAGES from API 33, and
        // the storage permission before that.
        photosPermission.launch(if (Build.VERSION.SDK_INT >= 33) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** A picked image as JPEG bytes, at most 1280 px on its long side. */
    fun compressImage(uri: Uri): ByteArray? =
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }?.let { compress(it) }

    fun compressImageFromFile(path: String): ByteArray? =
        File(path).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }?.let { compress(it) }

    private fun compress(bitmap: Bitmap): ByteArray {
        // Example: 4000×3000 scales by 0.32 to 1280×960. An image whose long side is 1280 or less
        // keeps its size but is still re-encoded as JPEG at quality 80.
        val scale = minOf(1f, MAX_IMAGE_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        // coerceAtLeast(1) keeps a very thin image from getting a zero side: 5000×2 becomes 1280×1
        // instead of 1280×0.
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
    }

    /** The photos on the phone for the attachment sheet, newest first. */
    fun loadRecentPhotos(limit: Int): List<Uri> = loadRecentPhotos().take(limit)

    companion object {
        private const val RECENT_PHOTOS = 30
        // The order here is the order of the popup's reaction row.
        private val REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

        /** The span of a link in a message: a tap opens it. */
        @JvmStatic
        fun `onCreate$lambda$0`(activity: ChatActivity, url: String): Any = object : android.text.style.ClickableSpan() {
            override fun onClick(widget: View) {
                // A tapped link is routed through ChatMessageRouter with 0.
                ChatMessageRouter(activity, 0).invoke(url)
            }
        }

        @JvmStatic
        fun onLinkClicked(activity: ChatActivity, url: String): Any {
            // Opens the URL in whichever app handles it.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return Unit
        }

        @JvmStatic
        fun onMessageLongPressed(activity: ChatActivity, message: Message): Any {
            activity.showMessageActionsPopup(message)
            return Unit
        }

        /** A reaction picked for the message whose actions were opened last. */
        @JvmStatic
        fun onReactionSelected(activity: ChatActivity, emoji: String): Any {
            // Before any popup has been opened, the reaction is dropped.
            activity.actionTarget?.let { activity.react(it, emoji) }
            return Unit
        }

        @JvmStatic
        fun onReplyRequested(activity: ChatActivity, message: Message): Any {
            activity.showReply(message)
            return Unit
        }

        @JvmStatic
        fun onDeleteRequested(activity: ChatActivity, message: Message): Any =
            activity.lifecycleScope.launch { app.tasks.deleteMessage(activity, message) }

        @JvmStatic
        fun onResendRequested(activity: ChatActivity, message: Message): Any =
            activity.lifecycleScope.launch { app.tasks.resendMessage(activity, message) }

        @JvmStatic
        fun onDownloadRequested(activity: ChatActivity, message: Message): Any =
            activity.lifecycleScope.launch { message.pingId?.let { ClaimAndDownloadTask(it, activity).run() } }

        /** A voice message's file is decrypted in memory and played. */
        @JvmStatic
        fun onVoicePlayRequested(activity: ChatActivity, message: Message): Any = activity.lifecycleScope.launch(Dispatchers.IO) {
            // Decryption and playback start on the IO dispatcher; a voice message without a file
            // does nothing.
            val path = message.voiceFilePath ?: return@launch
            runCatching { VoiceRecorder.play(activity.keyManager.decryptData(File(path).readBytes())) }
                .onFailure { withContext(Dispatchers.Main) { ThemedToast.show(activity, "Failed to play voice message") } }
        }

        /**
         * The mic button while the field is empty: pressed, it records (asking for the microphone
         * first when needed); released, the recording is sent. With text typed, taps send as usual.
         */
        @JvmStatic
        fun Y(activity: ChatActivity, view: View, event: android.view.MotionEvent): Boolean {
            // With text typed, returning false leaves the event to the button's click listener,
            // which sends.
            if (activity.isShowingSendButton) return false
            when (event.actionMasked) {
                android.view.MotionEvent.ACTION_DOWN -> {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        // The first press only asks for the permission; nothing is recorded on
                        // that press.
                        activity.micPermission.launch(android.Manifest.permission.RECORD_AUDIO)
                    } else if (!activity.voiceRecorder.startRecording()) {
                        ThemedToast.show(activity, "Could not start recording")
                    }
                }
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL ->
                    activity.voiceRecorder.stopRecording()?.let { ChatMessageRouter(activity, 14).invoke(it) }
            }
            // With the field empty, every event is consumed, so the click listener, and with it
            // send, does not fire.
            return true
        }

        @JvmStatic
        fun onPaymentRequested(activity: ChatActivity, quoteId: String): Any {
            // Uses 9, the same number the attachment sheet's send-money action passes.
            ChatCoroutine(activity, null, 9).let { activity.lifecycleScope.launch { it.invoke() } }
            return Unit
        }

        @JvmStatic
        fun onContactLinkClicked(activity: ChatActivity, invite: String): Any {
            activity.startActivity(Intent(activity, AddFriendActivity::class.java).putExtra("INVITE", invite))
            return Unit
        }

        @JvmStatic
        fun onImageSelected(activity: ChatActivity, bytes: ByteArray): Any =
            activity.lifecycleScope.launch { activity.sendImageMessage(bytes) }

        @JvmStatic
        fun onCopyRequested(activity: ChatActivity, text: String): Any {
            // The clip's label is "message", and a toast confirms the copy.
            activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("message", text))
            ThemedToast.show(activity, "Copied")
            return Unit
        }

        /** A tap on a message: a photo opens in the preview, a voice message plays, a payment shows its details. */
        @JvmStatic
        fun onMessageClicked(activity: ChatActivity, message: Message): Any {
            // The checks are separate ifs, and each one tests its own message type.
            if (message.messageType == "VOICE") onVoicePlayRequested(activity, message)
            if (message.messageType == "PAYMENT_SENT") activity.lifecycleScope.launch { AsyncTaskLambda(activity, message).invoke(this) }
            // A payment request opens the accept screen only when it came from the contact and is
            // still pending.
            if (message.messageType == "PAYMENT_REQUEST" && !message.isSentByMe && message.paymentStatus == "pending") {
                activity.startActivity(Intent(activity, AcceptPaymentActivity::class.java).putExtra("CONTACT_ID", activity.contactId)
                    .putExtra("QUOTE_JSON", message.paymentQuoteJson))
            }
            if (message.messageType == "IMAGE" && message.attachmentData != null) {
                // The stored path travels under ImagePreviewActivity's extra key.
                activity.startActivity(Intent(activity, ImagePreviewActivity::class.java).putExtra(ImagePreviewActivity.EXTRA_ENCRYPTED_IMAGE_PATH, message.attachmentData))
            }
            return Unit
        }

        /** Sends the message's text to another confirmed contact picked from a list. */
        @JvmStatic
        fun onForwardRequested(activity: ChatActivity, message: Message): Any = activity.lifecycleScope.launch {
            // The current contact is left out of the choices.
            val contacts = withContext(Dispatchers.IO) { activity.database.contactDao().getAllContacts() }.filter { it.id != activity.contactId }
            // which indexes the same list the names came from, so contacts and names must stay in
            // the same order.
            AlertDialog.Builder(activity).setTitle("Forward to").setItems(contacts.map { it.displayName }.toTypedArray()) { _, which ->
                activity.lifecycleScope.launch { activity.messageService.sendMessage(contacts[which].id, activity.decrypted(message)) }
            }.show()
        }

        @JvmStatic
        fun onVoiceRecorded(activity: ChatActivity, audio: ByteArray): Any = activity.lifecycleScope.launch {
            // The duration is computed from the audio bytes, and the self-destruct time applies
            // here too.
            val result = activity.messageService.sendVoiceMessage(activity.contactId, audio, VoiceRecorder.durationSeconds(audio), activity.selfDestructMs, null)
            // On failure, ChatActionLambda with 5 runs with a no-op continuation; the list reloads
            // either way.
            if (result.isFailure) ChatActionLambda(activity, 5).invoke(this, kotlin.coroutines.Continuation(coroutineContext) {})
            activity.loadMessages()
        }

        /** An action of the message popup, by its label. */
        @JvmStatic
        fun `showMessageActionsPopup$lambda$5`(label: String, activity: ChatActivity, popup: PopupWindow, message: Message, view: View) {
            // The popup closes before the action runs, including actions that open a dialog.
            popup.dismiss()
            // These must match the labels built in showMessageActionsPopup exactly; a label
            // renamed there must be renamed here.
            when (label) {
                "Reply" -> onReplyRequested(activity, message)
                "Copy" -> onCopyRequested(activity, activity.decrypted(message))
                "Forward" -> onForwardRequested(activity, message)
                "Pin", "Unpin" -> activity.setPinned(message, label == "Pin")
                "Edit" -> {
                    val input = EditText(activity).apply { setText(activity.decrypted(message)) }
                    // onSecondDialogChoiceClicked reads this field together with actionTarget.
                    activity.editInput = input
                    AlertDialog.Builder(activity).setTitle("Edit message").setView(input)
                        .setPositiveButton("Save", ChatDialogClickListener(activity, 1))
                        .setNegativeButton("Cancel", ChatDialogDismissListener()).show()
                }
                "Resend" -> onResendRequested(activity, message)
                "Keep in vault" -> activity.keepInVault(message)
                "Select" -> {
                    activity.toggleSelectionMode()
                    // Added after the toggle, because toggling clears the selection; the key is
                    // the row id as a string.
                    activity.messageAdapter.selectedKeys.add(message.id.toString())
                    activity.loadMessages()
                }
                "Delete" -> onDeleteRequested(activity, message)
            }
        }

        /** A reaction of the message popup. */
        @JvmStatic
        fun `showMessageActionsPopup$lambda$6`(emoji: String, activity: ChatActivity, popup: PopupWindow, message: Message, view: View) {
            popup.dismiss()
            activity.react(message, emoji)
        }

        /** The chat menu: 0 selects messages, 1 asks before deleting the whole chat. */
        @JvmStatic
        fun onFirstDialogChoiceClicked(activity: ChatActivity, dialog: DialogInterface, which: Int) {
            // which follows the menu array: 0 is "Select messages" and 1 is "Delete chat".
            if (which == 0) {
                activity.toggleSelectionMode()
                return
            }
            AlertDialog.Builder(activity).setTitle("Delete chat?").setMessage("All messages and files of this chat are deleted.")
                .setPositiveButton("Delete") { _, _ ->
                    activity.lifecycleScope.launch {
                        // Any exception in the deleter is caught; ChatActionLambda then gets 1 on
                        // success and 2 on failure.
                        val deleted = runCatching { withContext(Dispatchers.IO) { ChatThreadDeleter(activity.database, activity) } }
                        ChatActionLambda(activity, if (deleted.isSuccess) 1 else 2).invoke(this, kotlin.coroutines.Continuation(coroutineContext) {})
                    }
                }
                .setNegativeButton("Cancel", ChatDialogDismissListener()).show()
        }

        /** The edit dialog's save: the new text replaces the message here and on the other phone. */
        @JvmStatic
        fun onSecondDialogChoiceClicked(activity: ChatActivity, dialog: DialogInterface, which: Int) {
            // Without a popup target nothing is saved, and blank text is ignored too.
            val message = activity.actionTarget ?: return
            val text = activity.editInput?.text?.toString()?.trim().orEmpty()
            if (text.isEmpty()) return
            // The edit is addressed by the message id, not the row id.
            activity.lifecycleScope.launch { AsyncTaskLambda(activity, text, message.messageId, 2).invoke(this) }
        }

        @JvmStatic
        fun onDialogChoiceClicked(dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** The reply bar's quote: who wrote the message and its first line. */
        @JvmStatic
        fun `setupMessageInput$lambda$149$lambda$148`(activity: ChatActivity, message: Message, nameView: TextView, textView: TextView): Any {
            nameView.text = if (message.isSentByMe) "You" else activity.contactName
            // Only the first line of the decrypted text is quoted.
            textView.text = activity.decrypted(message).lineSequence().firstOrNull().orEmpty()
            return Unit
        }

        /** The preview's answer: a photo it saved for sending goes to the contact. */
        @JvmStatic
        fun `initializeWebView$lambda$35`(activity: ChatActivity, result: ActivityResult) {
            val path = result.data?.getStringExtra("result_image_uri")
            // A cancelled preview, or a result without the path, sends nothing.
            if (result.resultCode != RESULT_OK || path == null) return
            // The path goes through ChatSendCoroutine with 1, the same number the GIF keyboard
            // uses.
            activity.lifecycleScope.launch { ChatSendCoroutine(1, activity, path).run() }
        }

        /** An image picked from the gallery opens in the preview. */
        @JvmStatic
        fun `openGroupImagePicker$lambda$47`(activity: ChatActivity, uri: Uri?) {
            // A cancelled gallery pick gives null.
            uri?.let { activity.launchImagePreview(it) }
        }

        /** The answer to the microphone permission request. */
        @JvmStatic
        fun `setupMessageInput$lambda$13`(activity: ChatActivity, granted: Boolean) {
            ThemedToast.show(activity, if (granted) "Hold the mic to record" else "Microphone permission is needed for voice messages")
        }

        /** Runs the router's route on the message (1 actions, 3 reply, 4 delete, 5 resend, 6 download, 12 open, 13 forward). */
        @JvmStatic
        fun onMessageAction(activity: ChatActivity, message: Message, route: Int?, position: Int?): Any? =
            route?.let { ChatMessageRouter(activity, it).invoke(message) }

        /** Keeps the newest message in sight when the keyboard or the input makes the list shorter. */
        @JvmStatic
        fun onListLayoutChange(anchor: View, activity: ChatActivity, list: RecyclerView, companion: View, scroll: kotlin.jvm.internal.Ref.IntRef, v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // The list scrolls only when it shrinks and has items; post waits for the layout pass
            // to finish before scrolling.
            if (bottom - top < oldBottom - oldTop && activity.messageAdapter.itemCount > 0) list.post { list.scrollToPosition(activity.messageAdapter.itemCount - 1) }
        }

        @JvmStatic
        fun onAnchorLayoutChange(anchor: View, activity: ChatActivity, list: RecyclerView, companion: View, scroll: kotlin.jvm.internal.Ref.IntRef, v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) =
            onListLayoutChange(anchor, activity, list, companion, scroll, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)

        @JvmStatic
        fun onContainerLayoutChange(anchor: View, activity: ChatActivity, list: RecyclerView, companion: View, scroll: kotlin.jvm.internal.Ref.IntRef, v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) =
            onListLayoutChange(anchor, activity, list, companion, scroll, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        // The wait used by loadMessagesDebounced.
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
        // 86_400 seconds is 24 hours, the last self-destruct option.
        private const val DEFAULT_TTL_SECONDS = 86_400.0

        /** A tap in a chat dialog's content closes the dialog. */
        @JvmStatic
        fun onDialogViewClicked(dialog: android.app.Dialog, view: View) = dialog.dismiss()

        /** A long press on the message field offers the self-destruct time of the next messages. */
        @JvmStatic
        fun `setupMessageInput$lambda$10`(view: View, activity: ChatActivity): Boolean {
            val labels = arrayOf("Off", "1 minute", "1 hour", "24 hours")
            // Labels and values pair by index: "1 hour" is 3_600 seconds, and "Off" is 0.
            GlassDialog.builder(activity).setTitle("Self-destruct")
                .setItems(labels, DialogActionListener(activity, arrayOf(0.0, 60.0, 3_600.0, DEFAULT_TTL_SECONDS), labels, 2))
                .create().show()
            // Returning true consumes the long press, so the field's own long-press handling does
            // not run.
            return true
        }

        /** The self-destruct time chosen; 0 turns it off. */
        @JvmStatic
        fun onOptionDialogClick(activity: ChatActivity, values: Array<Double>, labels: Array<String>, dialog: android.content.DialogInterface, which: Int) {
            // 0 becomes null, which turns the timer off; 60.0 sets a one-minute timer for the next
            // messages.
            activity.selfDestructTtlSeconds = values[which].takeIf { it > 0 }
            ThemedToast.show(activity, if (activity.selfDestructTtlSeconds != null) "Messages self-destruct after ${labels[which]}" else "Self-destruct off")
        }
        // The longest side, in pixels, that compress scales an image down to.
        private const val MAX_IMAGE_SIDE = 1280
    }
}
