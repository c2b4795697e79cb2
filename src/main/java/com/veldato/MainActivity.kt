/*
 * Runs the app's home screen. It opens the database off the main thread with the key manager's
 * passphrase and hands it to every later load through dbDeferred. It then wires the tabs,
 * navigation, broadcast receivers and onboarding cards. Switching tabs goes through showTab, which
 * shows one panel, selects one tab and reloads that tab's list through loadTabList, and onResume
 * reloads the same tab and every badge. The public methods are the actions a row, card, dialog or
 * sheet leads to, and most launch their work on lifecycleScope so it ends with the activity.
 */
package com.veldato

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityActionCallback
import app.tasks.ActivityClickListener
import app.tasks.ActivityUpdateContinuation
import app.tasks.AsyncTaskLambda
import app.tasks.BadgeRefresher
import app.tasks.ChatListLoader
import app.tasks.ChatThreadTask
import app.tasks.AcceptFriendRequestJob
import app.tasks.FriendRequestReceiver2
import app.tasks.FriendRequestServerStarter
import app.tasks.GroupActionTask
import app.tasks.GroupListLoader
import app.tasks.MainActivityStateSupplier
import app.tasks.MainListActions
import app.tasks.MainPreferencesClickListener
import app.tasks.MainSheetClickListener
import app.tasks.NavigationClickListener
import app.tasks.NewGroupMessageReceiver
import app.tasks.OnboardingCard
import app.tasks.OnboardingCardCopy
import app.tasks.PersistFriendRequest
import app.tasks.PinToggleTask
import app.tasks.ScrollListener
import app.tasks.TorStatusPoller
import app.tasks.countGroupsNeedingAttention
import app.tasks.loadMessageThreads
import app.tasks.pendingPingDownloader
import app.tasks.totalUnreadCount
import com.veldato.adapters.FriendRequestAdapter
import com.veldato.adapters.GroupAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Group
import com.veldato.database.entities.Wallet
import com.veldato.models.Chat
import com.veldato.models.Contact
import com.veldato.models.PendingFriendRequest
import com.veldato.services.FriendRequestService
import com.veldato.services.MessageService
import com.veldato.services.TorService
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The main screen: chats, contacts, groups and friend requests in tabs, the Tor status, the wallet
 * header and the onboarding cards. Every other screen is opened from here.
 */
class MainActivity : BaseActivity() {

    /**
     * Cleared by startVoiceCallWithContact when a contact call screen is opened.
     */
    @JvmField var isCallMode = false
    @JvmField var isInitiatingCall = false
    /**
     * Name of the tab last passed to showTab, and the one onResume lists again.
     */
    var currentTab: String = "messages"
    /**
     * Set by updateWalletIdentity, and null until a wallet has been shown in the header.
     */
    var currentWallet: Wallet? = null
    /**
     * Kept by startVoiceCallWithContact just before the call screen starts.
     */
    var pendingCallContact: Contact? = null
    /**
     * Completed once by the IO coroutine in onCreate. It is assigned before any coroutine that
     * awaits it is launched, which is what the non-null assertions on it rely on. A load started
     * before the database is open waits rather than failing.
     */
    var dbDeferred: Deferred<VeldaToDatabase>? = null
    var chatScrollGateListener: RecyclerView.OnScrollListener? = null
    /**
     * Fetched on first use. The lazy default is synchronized, so the IO coroutine and the main
     * thread can both be first without creating two.
     */
    val keyManager: KeyManager by lazy { KeyManager.getInstance(this) }
    val messageService: MessageService by lazy { MessageService(this) }
    /**
     * Every receiver that register has added, so that onDestroy unregisters exactly those.
     */
    private val receivers = ArrayList<BroadcastReceiver>()
    /**
     * Each list is bound in onCreate through list(), which also gives it a vertical
     * LinearLayoutManager before any adapter is set.
     */
    private lateinit var messagesRecyclerView: RecyclerView
    private lateinit var contactsRecyclerView: RecyclerView
    private lateinit var groupsRecyclerView: RecyclerView
    private lateinit var requestsRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The deferred lets the screen build at once while the database opens on IO, and every
        // reader awaits the same instance.
        val database = CompletableDeferred<VeldaToDatabase>()
        dbDeferred = database
        lifecycleScope.launch(Dispatchers.IO) {
            database.complete(VeldaToDatabase.getInstance(this@MainActivity, keyManager.getDatabasePassphrase()))
        }
        messagesRecyclerView = list(R.id.messagesRecyclerView)
        contactsRecyclerView = list(R.id.contactsRecyclerView)
        groupsRecyclerView = list(R.id.groupsRecyclerView)
        requestsRecyclerView = list(R.id.requestsRecyclerView)
        messagesRecyclerView.addOnScrollListener(ScrollListener(1, this))

        // Contacts goes through showContactsTab, the same path an intent with SHOW_CONTACTS takes.
        findViewById<View>(R.id.messagesTab).setOnClickListener { showTab("messages") }
        findViewById<View>(R.id.contactsTab).setOnClickListener { showContactsTab() }
        findViewById<View>(R.id.groupsTab).setOnClickListener { showTab("groups") }
        findViewById<View>(R.id.requestsTab).setOnClickListener { showTab("requests") }
        findViewById<View>(R.id.newButton).setOnClickListener { showNewSheet() }
        findViewById<View>(R.id.settingsButton).setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        findViewById<View>(R.id.callsButton).setOnClickListener { startActivity(Intent(this, NewCallActivity::class.java)) }
        findViewById<View>(R.id.torStatusBar).setOnClickListener { startActivity(Intent(this, TorHealthActivity::class.java)) }
        // The three bottom navigation items share one listener class, told apart by the index 0, 1
        // or 2.
        findViewById<View>(R.id.navChats).setOnClickListener(NavigationClickListener(this, 0))
        findViewById<View>(R.id.navContacts).setOnClickListener(NavigationClickListener(this, 1))
        findViewById<View>(R.id.navWallet).setOnClickListener(NavigationClickListener(this, 2))
        findViewById<View>(R.id.walletHeader).setOnClickListener { startActivity(Intent(this, WalletActivity::class.java)) }
        setupOnboardingCards()

        // Each receiver gets one filter that holds all of its actions, and each is kept in
        // receivers for onDestroy.
        register(FriendRequestReceiver2(this), "com.veldato.FRIEND_REQUEST_RECEIVED", "com.veldato.FRIEND_REQUEST_STATUS_CHANGED", "com.veldato.FRIEND_REQUEST_COMPLETED")
        register(NewGroupMessageReceiver(this), "com.veldato.NEW_GROUP_MESSAGE", "com.veldato.GROUP_INVITE_RECEIVED")
        register(object : BroadcastReceiver() {
            // Any received message, ping, status change or profile update hands off to
            // BadgeRefresher.
            override fun onReceive(context: Context, intent: Intent) = BadgeRefresher(this@MainActivity, 4).run()
        }, "com.veldato.MESSAGE_RECEIVED", "com.veldato.NEW_PING", "com.veldato.MESSAGE_STATUS_CHANGED", "com.veldato.PROFILE_UPDATED")

        // Tor and the friend request server start only once keys exist, while the status poller
        // below runs in either case.
        if (keyManager.isInitialized()) {
            startService(Intent(this, TorService::class.java))
            lifecycleScope.launch { FriendRequestServerStarter(this@MainActivity).start() }
        }
        lifecycleScope.launch { TorStatusPoller() }
        lifecycleScope.launch {
            // Wallets are read on IO only after the database deferred completes, and are copied
            // into an ArrayList of nullable Wallet, the type passed on.
            val wallets = withContext(Dispatchers.IO) { ArrayList<Wallet?>(database.await().walletDao().getAllWallets()) }
            ActivityUpdateContinuation.setCurrentWallet(this@MainActivity, wallets)
            // The header is filled only if a wallet is current after that call.
            currentWallet?.let { updateWalletIdentity(it) }
        }
        // The launch intent may name a tab. With no such extra, the chats tab is shown and loaded.
        showRequestedTab(intent)
        updateAllBadges()
    }

    /** Screens above bring Main back (clear top, single top) with the tab to show. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current, so later reads see this newer intent's extras rather
        // than those of the first launch.
        setIntent(intent)
        showRequestedTab(intent)
    }

    private fun showRequestedTab(intent: Intent) {
        // SHOW_CONTACTS wins when both extras are true, and with neither set the chats tab is
        // shown.
        if (intent.getBooleanExtra("SHOW_CONTACTS", false)) showContactsTab()
        else showTab(if (intent.getBooleanExtra(SHOW_REQUESTS_TAB, false)) "requests" else "messages")
    }

    override fun onResume() {
        super.onResume()
        // The tab shown is listed again, as the screens opened from it change what it lists.
        loadTabList(currentTab)
        updateAllBadges()
    }

    override fun onDestroy() {
        // Unregisters every receiver added in onCreate before the activity goes.
        receivers.forEach { unregisterReceiver(it) }
        super.onDestroy()
    }

    private fun register(receiver: BroadcastReceiver, vararg actions: String) {
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        // RECEIVER_NOT_EXPORTED exists from API 33, and with it the receiver gets no broadcasts
        // sent by other apps. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)
        receivers.add(receiver)
    }

    private fun list(id: Int): RecyclerView = findViewById<RecyclerView>(id).also { it.layoutManager = LinearLayoutManager(this) }

    private fun updateAllBadges() {
        updateUnreadMessagesBadge()
        updateFriendRequestBadge()
        updateRequestsPillBadge()
        updateGroupsBadge()
    }

    // ---- tabs ----

    private fun showTab(tab: String) {
        currentTab = tab
        // Both maps share the four tab names. The named panel becomes visible and every other
        // panel is gone, and only its tab is marked selected.
        val panels = mapOf("messages" to R.id.messagesPanel, "contacts" to R.id.contactsPanel, "groups" to R.id.groupsPanel, "requests" to R.id.requestsPanel)
        panels.forEach { (name, id) -> findViewById<View>(id).visibility = if (name == tab) View.VISIBLE else View.GONE }
        val tabs = mapOf("messages" to R.id.messagesTab, "contacts" to R.id.contactsTab, "groups" to R.id.groupsTab, "requests" to R.id.requestsTab)
        tabs.forEach { (name, id) -> findViewById<View>(id).isSelected = name == tab }
        loadTabList(tab)
    }

    /**
     * requests and any other name fall to the requests list.
     */
    private fun loadTabList(tab: String) = when (tab) {
        "messages" -> setupChatList()
        "contacts" -> setupContactsList()
        "groups" -> setupGroupsList()
        else -> setupRequestsList()
    }

    fun showContactsTab() = showTab("contacts")

    fun setupChatList() {
        // The thread list is filled inside lifecycleScope, so it stops if the activity is
        // destroyed mid-load.
        lifecycleScope.launch { loadMessageThreads(messagesRecyclerView) }
    }

    /**
     * The chats, each with its sort key: pinned chats above all others, then the newest first. Messages whose
     * self-destruct time is up go first, as their chat may have been left before it was.
     */
    suspend fun loadChats(database: VeldaToDatabase): List<Pair<Chat, Long>> {
        // Expired messages are deleted first, with the current wall clock as the cutoff, so the
        // chats loaded next no longer include them.
        database.messageDao().deleteExpiredMessages(System.currentTimeMillis())
        // Example: an unpinned chat at time 5000 keys 5000, and a pinned chat at 1000 keys
        // Long.MAX_VALUE / 2 + 1000. The pinned chat therefore ranks above, as long as timestamps
        // stay below Long.MAX_VALUE / 2, which also keeps the sum from overflowing.
        return ChatListLoader(database, this).load().map { (chat, time) -> chat to (if (chat.isPinned) PINNED_FIRST else 0L) + time }
    }

    fun onChatClicked(chat: Chat, database: VeldaToDatabase) {
        ActivityActionCallback(this, 2, database).invoke(chat)
    }

    fun onThreadsLoadFailed(recyclerView: RecyclerView) {
        // On a failed load the list is hidden and the empty state takes its place.
        recyclerView.visibility = View.GONE
        findViewById<View>(R.id.messagesEmptyState).visibility = View.VISIBLE
    }

    /** "Add to a cell": a new group that starts with this contact. */
    fun sendToCell(chat: Chat) {
        // The chat id is passed as a Long under PRESELECTED_CONTACT_ID.
        startActivity(Intent(this, CreateGroupActivity::class.java).putExtra("PRESELECTED_CONTACT_ID", chat.id.toLong()))
    }

    /** Marks the contact as trusted (alerted by the duress password), or unmarks it. */
    fun sendToTrusted(chat: Chat) {
        lifecycleScope.launch {
            // Waits for the database opened in onCreate.
            val database = dbDeferred!!.await()
            // A chat with no matching contact ends the coroutine without a write or a toast.
            val contact = withContext(Dispatchers.IO) { database.contactDao().getContactById(chat.id.toLong()) } ?: return@launch
            // The new value is the opposite of the stored one, so each call flips it.
            val trusted = !contact.isDistressContact
            withContext(Dispatchers.IO) { database.contactDao().updateDistressContactStatus(contact.id, trusted) }
            // The toast text follows the value just written.
            ThemedToast.show(this@MainActivity, if (trusted) "${chat.nickname} is now a trusted contact" else "${chat.nickname} is no longer a trusted contact")
        }
    }

    fun payAgain(chat: Chat) {
        startActivity(
            Intent(this, SendMoneyActivity::class.java)
                .putExtra("CONTACT_ID", chat.id.toLong()).putExtra("RECIPIENT_NAME", chat.nickname).putExtra("RECIPIENT_ADDRESS", chat.address)
        )
    }

    fun deleteChat(chat: Chat) {
        // Nothing is deleted until the positive button is pressed, and Back closes the dialog with
        // no action.
        GlassDialog.show(
            GlassDialog.builder(this).setTitle("Delete conversation with ${chat.nickname}?")
                .setPositiveButton(R.string.delete) { _, _ -> MainListActions(this, 4).invoke(chat) }
                .setNegativeButton(R.string.back, null).create()
        )
    }

    fun deleteThread(chat: Chat) {
        lifecycleScope.launch { ChatThreadTask(this@MainActivity, chat).run() }
    }

    fun togglePin(chat: Chat) {
        lifecycleScope.launch { PinToggleTask(this@MainActivity, chat).run() }
    }

    fun handleMessageDownload(chat: Chat) {
        // The whole download runs on IO, since the coroutine is launched on Dispatchers.IO rather
        // than switching inside.
        lifecycleScope.launch(Dispatchers.IO) { pendingPingDownloader(chat) }
    }

    fun tapFailureCard() {
        // The failure card retries by listing the chats again from the database.
        setupChatList()
    }

    fun refreshWalletListTask(chat: Chat) = ActivityUpdateContinuation.showDownloadingToast(this, chat)

    fun setupContactsList() {
        lifecycleScope.launch { AsyncTaskLambda(this@MainActivity, findViewById<View>(R.id.contactsPanel), contactsRecyclerView, 16).invoke(this) }
    }

    /** A contact row: a call in call mode, else the contact's options (MainListActions 7). */
    fun openChat(contact: Contact) {
        MainListActions(this, 7).invoke(contact)
    }

    fun startVoiceCallWithContact(contact: Contact) {
        // The contact is kept and call mode is turned off before the call screen starts.
        pendingCallContact = contact
        isCallMode = false
        startActivity(Intent(this, ContactCallActivity::class.java).putExtra("CONTACT_ID", contact.id.toLong()).putExtra("CONTACT_NAME", contact.name))
    }

    fun setupGroupsList() {
        lifecycleScope.launch {
            // Groups load on IO, and the adapter is then built back on the main thread.
            val groups = withContext(Dispatchers.IO) { GroupListLoader(this@MainActivity).load() }
            // The empty state shows only when there are no groups at all.
            findViewById<View>(R.id.groupsEmptyState).visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
            val adapter = GroupAdapter(
                groups,
                { MainListActions(this@MainActivity, 8).invoke(it) },
                { MainListActions(this@MainActivity, 9).invoke(it) },
                { MainListActions(this@MainActivity, 10).invoke(it) },
                { MainListActions(this@MainActivity, 11).invoke(it) },
            )
            groupsRecyclerView.adapter = adapter
            // Each reload adds a listener bound to its new adapter, so the old ones are cleared
            // first. Otherwise they would pile up across reloads.
            groupsRecyclerView.clearOnScrollListeners()
            groupsRecyclerView.addOnScrollListener(ScrollListener(3, adapter))
        }
    }

    fun toggleGroupMute(group: Group) {
        lifecycleScope.launch { GroupActionTask().toggleGroupMute(this@MainActivity, group) }
    }

    fun toggleGroupPin(group: Group) {
        lifecycleScope.launch { GroupActionTask().toggleGroupPin(this@MainActivity, group) }
    }

    fun confirmLeaveGroup(group: Group) {
        GlassDialog.show(
            GlassDialog.builder(this).setTitle("Leave ${group.name}?")
                .setPositiveButton(R.string.confirm) { _, _ ->
                    lifecycleScope.launch {
                        // The leave runs to its end in this coroutine before the groups list is
                        // reloaded.
                        AsyncTaskLambda(com.veldato.services.CrdtGroupManager.getInstance(this@MainActivity), group, keyManager, 15).invoke(this)
                        setupGroupsList()
                    }
                }
                .setNegativeButton(R.string.back, null).create()
        )
    }

    // ---- friend requests ----

    fun loadPendingFriendRequests(): List<PendingFriendRequest> = FriendRequestService.getInstance(this).pendingRequests()

    fun setupRequestsList() {
        // Read synchronously on the calling thread, unlike the chat and group lists.
        val requests = loadPendingFriendRequests()
        findViewById<View>(R.id.requestsEmptyState).visibility = if (requests.isEmpty()) View.VISIBLE else View.GONE
        val items = requests.map {
            // Only the direction incoming becomes a received item, and any other value is listed
            // as sent.
            if (it.direction == "incoming") FriendRequestAdapter.ListItem.ReceivedRequest(it) else FriendRequestAdapter.ListItem.SentRequest(it)
        }
        requestsRecyclerView.adapter = FriendRequestAdapter(
            items,
            { MainListActions(this, 0).invoke(it) },
            { MainListActions(this, 1).invoke(it) },
            { MainListActions(this, 2).invoke(it) },
        )
    }

    /** Accepting sends our signed Phase 2 card back to the requester. */
    fun acceptRequest(request: PendingFriendRequest) {
        lifecycleScope.launch { AcceptFriendRequestJob(request, this@MainActivity).run() }
    }

    /** Stores the Phase 2 retry row and its mapping, and lists the acceptance as sending. */
    suspend fun persistPhase2RetryRecord(contactId: String, onion: String, payload: ByteArray, contactDataJson: String, placeholder: PendingFriendRequest) {
        // The write runs on IO, and the caller suspends until it is done.
        withContext(Dispatchers.IO) { PersistFriendRequest.TorSubmissionRetryPersist(this@MainActivity, onion, contactDataJson, payload, contactId, placeholder).invoke(this) }
    }

    fun savePendingFriendRequest(request: PendingFriendRequest): Boolean =
        runCatching { FriendRequestService.getInstance(this).saveRequest(request) }.isSuccess

    fun rejectRequest(request: PendingFriendRequest) {
        // Declining only removes the stored request, and the toast names the sender.
        removePendingRequest(request)
        ThemedToast.show(this, "Request from ${request.displayName} declined")
    }

    fun retryConnection(request: PendingFriendRequest) {
        startActivity(Intent(this, AddFriendActivity::class.java))
    }

    fun removePendingRequest(request: PendingFriendRequest) {
        // The request is removed by requestId, then the list and both request badges are rebuilt
        // from what remains.
        FriendRequestService.getInstance(this).removeRequest(request.requestId)
        setupRequestsList()
        updateFriendRequestBadge()
        updateRequestsPillBadge()
    }

    // ---- badges ----

    private fun setBadge(id: Int, count: Int) {
        findViewById<TextView>(id).apply {
            // A count of 150 shows 99+. Zero or less hides the badge.
            text = if (count > 99) "99+" else count.toString()
            visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only incoming requests are counted, and sent ones never are.
     */
    fun updateFriendRequestBadge() = setBadge(R.id.requestsBadge, loadPendingFriendRequests().count { it.direction == "incoming" })

    /**
     * The same incoming count as updateFriendRequestBadge, shown on the pill.
     */
    fun updateRequestsPillBadge() = setBadge(R.id.requestsPillBadge, loadPendingFriendRequests().count { it.direction == "incoming" })

    fun updateGroupsBadge() {
        lifecycleScope.launch {
            // Counted on IO once the database is ready, then set on the badge back on the main
            // thread.
            val count = withContext(Dispatchers.IO) { countGroupsNeedingAttention(dbDeferred!!.await()) }
            setBadge(R.id.groupsBadge, count)
        }
    }

    fun updateUnreadMessagesBadge() {
        lifecycleScope.launch {
            val count = withContext(Dispatchers.IO) { totalUnreadCount(dbDeferred!!.await()) }
            setBadge(R.id.unreadBadge, count)
        }
    }

    // ---- header ----

    /** Today's times as "HH:mm", this week's as the weekday, older ones as the date. */
    fun formatTimestamp(timestamp: Long): String {
        val then = Calendar.getInstance().apply { timeInMillis = timestamp }
        val now = Calendar.getInstance()
        // The same calendar year and day gives HH:mm, for example 14:05. Otherwise, anything less
        // than seven days of milliseconds ago gives the short weekday, and anything older gives
        // dd.MM.yy.
        val pattern = when {
            then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) -> "HH:mm"
            // This compares elapsed milliseconds, not calendar weeks, so a time six days back in
            // the previous year still shows as a weekday.
            now.timeInMillis - timestamp < WEEK_MS -> "EEE"
            else -> "dd.MM.yy"
        }
        // A new formatter is built on each call in the default locale, so weekday names follow the
        // device language.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
    }

    fun updateWalletIdentity(wallet: Wallet) {
        currentWallet = wallet
        findViewById<TextView>(R.id.walletHeaderName).text = wallet.name
        // Addresses longer than 12 characters show their first 4, three dots and their last 4, so
        // a 44-character address becomes 11 characters. Addresses of 12 or fewer show in full.
        findViewById<TextView>(R.id.walletHeaderAddress).text =
            if (wallet.solanaAddress.length > 12) "${wallet.solanaAddress.take(4)}...${wallet.solanaAddress.takeLast(4)}" else wallet.solanaAddress
    }

    /** Pulling the chats list down at the top shows what Tor is doing. */
    fun showTorStatusBanner() {
        val banner = findViewById<TextView>(R.id.torStatusBanner)
        // The state's enum name is lowercased for the label.
        banner.text = "Tor: ${TorService.getCurrentTorState().name.lowercase()}"
        banner.visibility = View.VISIBLE
        // The banner hides itself three seconds later through the view's own message queue.
        banner.postDelayed({ banner.visibility = View.GONE }, BANNER_MS)
    }

    // ---- new-item sheet and onboarding ----

    private fun showNewSheet() {
        val sheet = GlassBottomSheetDialog(this)
        // Inflated with no parent, as the sheet becomes its parent when setContentView runs.
        val root = layoutInflater.inflate(R.layout.bottom_sheet_new, null)
        // The three options share one listener class, told apart by 0, 1 or 2, and each is given
        // the sheet so it can dismiss it.
        root.findViewById<View>(R.id.newMessageOption).setOnClickListener(MainSheetClickListener(sheet, this, 0))
        root.findViewById<View>(R.id.addFriendOption).setOnClickListener(MainSheetClickListener(sheet, this, 1))
        root.findViewById<View>(R.id.newGroupOption).setOnClickListener(MainSheetClickListener(sheet, this, 2))
        sheet.setContentView(root)
        sheet.show()
    }

    private fun setupOnboardingCards() {
        val prefs = getSharedPreferences(ONBOARDING_PREFS, Context.MODE_PRIVATE)
        val container = findViewById<android.widget.LinearLayout>(R.id.onboardingCards)
        // Once the tips are dismissed, the container is hidden and no card is built.
        if (prefs.getBoolean(KEY_ONBOARDING_DISMISSED, false)) {
            container.visibility = View.GONE
            return
        }
        // Card numbers are the position plus one, so 1 to 7 in this order.
        val labels = listOf("Add a friend", "Share your code", "Back up your seed", "Set a device password", "Create a group", "Open your wallet", "Settings")
        labels.forEachIndexed { index, label ->
            val card = OnboardingCard("${index + 1}", label, R.drawable.ic_launcher, MainActivityStateSupplier(this, index))
            // Inflated with the container for its layout params but not attached, so addView below
            // attaches it.
            val view = layoutInflater.inflate(R.layout.item_onboarding_card, container, false)
            view.findViewById<TextView>(R.id.cardNumber).text = card.number
            view.findViewById<TextView>(R.id.cardLabel).text = card.label
            // A tap on the card and a tap on its copy button go to separate listeners, and the
            // copy button gets an OnboardingCardCopy built from the card's four fields.
            view.setOnClickListener(ActivityClickListener(10, card))
            view.findViewById<View>(R.id.cardCopyButton).setOnClickListener(
                ActivityClickListener(11, OnboardingCardCopy(card.number, card.label, card.icon, card.action))
            )
            container.addView(view)
        }
        // The hide link is appended after the cards, padded by 24 pixels on each side.
        val dismiss = TextView(this).apply {
            setText(R.string.hide_tips)
            setTextColor(getColor(R.color.accent))
            setPadding(24, 24, 24, 24)
        }
        // The listener gets the preferences and key so its click can write the dismissed flag.
        dismiss.setOnClickListener(MainPreferencesClickListener(prefs, KEY_ONBOARDING_DISMISSED, this, 0))
        container.addView(dismiss)
    }

    /**
     * Returns Unit typed as Any, so it can serve as an action that returns Any, as the
     * onCreate$lambda functions do.
     */
    private fun open(screen: Class<*>): Any {
        startActivity(Intent(this, screen))
        return Unit
    }

    companion object {
        const val SHOW_REQUESTS_TAB = "SHOW_REQUESTS_TAB"
        /**
         * Seven days in milliseconds: 604,800,000.
         */
        private const val WEEK_MS = 7L * 24 * 60 * 60 * 1000
        private const val BANNER_MS = 3000L
        /**
         * The file and key are read by setupOnboardingCards and written by the two showDialog
         * functions.
         */
        private const val ONBOARDING_PREFS = "onboarding"
        private const val KEY_ONBOARDING_DISMISSED = "cards_dismissed"

        /** Chats are ordered pinned first, then by their last message, newest first. */
        @JvmStatic
        fun chatSelector(chat: Chat): Any = (if (chat.isPinned) PINNED_FIRST else 0L) + chat.lastMessageTimestamp

        /**
         * Half of Long.MAX_VALUE. Adding a timestamp below that half cannot overflow, and it still
         * lifts every pinned chat above all unpinned ones, both here and in loadChats.
         */
        private const val PINNED_FIRST = Long.MAX_VALUE / 2

        // The onboarding cards' actions.
        @JvmStatic fun `onCreate$lambda$0`(activity: MainActivity): Any = activity.open(AddFriendActivity::class.java)
        @JvmStatic fun `onCreate$lambda$1`(activity: MainActivity): Any = activity.open(WalletIdentityActivity::class.java)
        @JvmStatic fun `onCreate$lambda$2`(activity: MainActivity): Any = activity.open(BackupSeedPhraseActivity::class.java)
        @JvmStatic fun `onCreate$lambda$3`(activity: MainActivity): Any = activity.open(DevicePasswordActivity::class.java)
        @JvmStatic fun `onCreate$lambda$4`(activity: MainActivity): Any = activity.open(CreateGroupActivity::class.java)
        @JvmStatic fun `onCreate$lambda$5`(activity: MainActivity): Any = activity.open(WalletActivity::class.java)
        @JvmStatic fun `onCreate$lambda$6`(activity: MainActivity): Any = activity.open(SettingsActivity::class.java)

        @JvmStatic
        fun onOnboardingCardClicked(card: OnboardingCard, view: View) {
            // The clicked view is not read, so the card's action alone decides what happens.
            card.action.invoke()
        }

        /** The card's copy button copies our friend onion, which friends need to add us. */
        @JvmStatic
        fun onOnboardingCardCopyClicked(card: OnboardingCardCopy, view: View) {
            // With no onion yet, it returns before touching the clipboard or showing a toast.
            val onion = KeyManager.getInstance(view.context).getFriendRequestOnion() ?: return
            val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Plain text labelled Friend address, replacing whatever clip was there.
            clipboard.setPrimaryClip(ClipData.newPlainText("Friend address", onion))
            ThemedToast.show(view.context, "Friend address copied")
        }

        @JvmStatic
        fun onFirstSheetOptionClicked(sheet: GlassBottomSheetDialog, activity: MainActivity, view: View) {
            // Each sheet option dismisses the sheet before opening its screen, so Back from that
            // screen returns to the list rather than to the sheet.
            sheet.dismiss()
            activity.open(ComposeActivity::class.java)
        }

        @JvmStatic
        fun onSecondSheetOptionClicked(sheet: GlassBottomSheetDialog, activity: MainActivity, view: View) {
            sheet.dismiss()
            activity.open(AddFriendActivity::class.java)
        }

        @JvmStatic
        fun onThirdSheetOptionClicked(sheet: GlassBottomSheetDialog, activity: MainActivity, view: View) {
            sheet.dismiss()
            activity.open(CreateGroupActivity::class.java)
        }

        /** Hide the tips: they stay hidden. */
        @JvmStatic
        fun `showDialog$lambda$0`(prefs: SharedPreferences, key: String, activity: MainActivity, view: View) {
            // apply writes to disk asynchronously, but the in-memory value changes at once, so a
            // later read in this process sees it.
            prefs.edit().putBoolean(key, true).apply()
            activity.findViewById<View>(R.id.onboardingCards).visibility = View.GONE
        }

        /** Show the tips again. */
        @JvmStatic
        fun `showDialog$lambda$1`(prefs: SharedPreferences, key: String, activity: MainActivity, view: View) {
            // Clears the flag and shows the container again.
            prefs.edit().putBoolean(key, false).apply()
            activity.findViewById<View>(R.id.onboardingCards).visibility = View.VISIBLE
        }
    }
}
