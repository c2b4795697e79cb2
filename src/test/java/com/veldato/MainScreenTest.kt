/*
 * Checks Main and the screens it leads to after the lock screen is passed with the account
 * password. setUp creates Alice and two confirmed contacts, Bob and Carol, with three messages
 * encrypted by her KeyManager. Bob has two unread messages, the latest at 3,000, and Carol has one
 * read message at 1,000. Helpers unlock the app, read laid-out list rows as text, and answer
 * dialogs. The tests cover chat ordering and row menus, contacts and Tor status, recent actions,
 * new message, the vault's PIN, help and support, appearance, tips and auto-lock.
 */
package com.veldato

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.tasks.CreateAccountTask
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import com.veldato.services.TorService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.veldato.R

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Kept so unlockedMain can type it; the same text is given to setUpIdentity as the password.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val password = "correct horse 1"
    private lateinit var database: VeldaToDatabase

    @Before
    fun setUp() {
        AppDriver.reset()
        AppDriver.isolateOnionNetwork()
        CreateAccountTask.setUpIdentity(app, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about", "alice", password)
        val keyManager = KeyManager.getInstance(app)
        // Opened with Alice's database passphrase after setUpIdentity; every direct insert and
        // query in the tests goes through it.
        database = VeldaToDatabase.getInstance(app, keyManager.getDatabasePassphrase())
        runBlocking {
            val bob = database.contactDao().insertContact(contact("Bob"))
            val carol = database.contactDao().insertContact(contact("Carol"))
            // Timestamps fix the chat order: Bob's last message (3,000) is newer than Carol's
            // (1,000), and only Bob's two are unread.
            message(carol, "see you", 1_000, read = true)
            message(bob, "first", 2_000, read = false)
            message(bob, "hello alice", 3_000, read = false)
        }
    }

    @After
    fun tearDown() = AppDriver.reset()

    private fun contact(name: String) = Contact(
        displayName = name, solanaAddress = "sol-$name", publicKeyBase64 = name, x25519PublicKeyBase64 = name,
        friendRequestOnion = "${name.lowercase()}.onion", friendshipStatus = "CONFIRMED",
    )

    private suspend fun message(contactId: Long, text: String, at: Long, read: Boolean) {
        // The text is encrypted with Alice's content key before insert, so the chat list has to
        // decrypt it to show the preview.
        val content = KeyManager.getInstance(app).encryptMessageContent(text)
        // The message id is "m" plus the timestamp, so two messages at the same time would share
        // an id.
        database.messageDao().insertMessage(Message(contactId = contactId, messageId = "m$at", encryptedContent = content, timestamp = at, isRead = read))
    }

    /** Starts the app and unlocks it with the device password, after any wrong ones given. */
    private fun unlockedMain(vararg wrong: String): MainActivity {
        val lock = AppDriver.launch()
        // Wrong passwords are typed and submitted first, each through the same field and button,
        // then the right one; the recent-actions test counts these as failed attempts.
        for (typed in listOf(*wrong, password)) {
            lock.findViewById<EditText>(R.id.passwordInput).setText(typed)
            lock.findViewById<View>(R.id.unlockButton).performClick()
        }
        AppDriver.idle()
        // The screen the lock started after unlocking is cast to MainActivity, failing the test if
        // another screen opened.
        return AppDriver.follow(lock) as MainActivity
    }

    /** (name, preview, badge or "") of each row shown in a list. */
    private fun rows(activity: Activity, list: Int, name: Int, preview: Int, badge: Int): List<Triple<String, String, String>> {
        val recycler = activity.findViewById<RecyclerView>(list)
        // The list is measured and laid out at 1080×1920 so the RecyclerView creates its row
        // views; without this, childCount stays 0.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.map { row ->
            fun text(id: Int) = row.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() ?: ""
            Triple(text(name), text(preview), text(badge))
        }
    }

    private fun chats(main: Activity) = rows(main, R.id.messagesRecyclerView, R.id.chatName, R.id.chatPreview, R.id.unreadBadge)

    @Test
    fun chatListOrdersByLastMessageRefreshesOnBroadcastPutsPinnedFirstMarksTrustedPaysAgainAndDeletesAConversation() {
        val main = unlockedMain()
        assertTrue(AppDriver.waitFor { chats(main).size == 2 })
        // Bob comes first with his newest message as preview and badge "2"; Carol has no unread
        // messages, so her badge is hidden.
        assertEquals(listOf(Triple("Bob", "hello alice", "2"), Triple("Carol", "see you", "")), chats(main))
        assertEquals("2", main.findViewById<TextView>(R.id.unreadBadge).text.toString())

        val carolId = runBlocking { database.contactDao().getAllContacts().single { it.displayName == "Carol" }.id }
        runBlocking { message(carolId, "are you there?", 4_000, read = false) }
        // The broadcast is limited to this app's package; Main's list is expected to reload on it
        // without being reopened.
        app.sendBroadcast(Intent("com.veldato.MESSAGE_RECEIVED").setPackage(app.packageName))
        assertTrue(AppDriver.waitFor { chats(main).firstOrNull()?.first == "Carol" })
        // Carol's new unread message at 4,000 moves her above Bob, with badge "1".
        assertEquals(Triple("Carol", "are you there?", "1"), chats(main)[0])

        // A row as laid out once the list has it (a reload between steps leaves the recycler without children until then).
        fun chatRow(i: Int): View {
            assertTrue(AppDriver.waitFor { chats(main).size > i })
            // Returns the child at position i, which is only the i-th row while all rows fit on
            // the laid-out screen.
            return main.findViewById<RecyclerView>(R.id.messagesRecyclerView).getChildAt(i)
        }
        // Bob's row menu: Pin.
        chatRow(1).findViewById<View>(R.id.chatActionButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu is picked by position (index 4) here and by item id in bobsMenu and the Delete
        // step below; reordering the menu would change which item these reach.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(4))
        // Pinned rows come first even though Carol's message is newer, and the name is shown with
        // a pin mark.
        assertTrue(AppDriver.waitFor { chats(main).firstOrNull()?.first == "📌 Bob" })
        assertTrue(runBlocking { database.contactDao().getAllContacts().single { it.displayName == "Bob" }.isPinned })

        // Bob's row menu: Trusted contact (the duress password alerts him), then Pay again.
        fun bobsMenu(item: Int) {
            chatRow(0).findViewById<View>(R.id.chatActionButton).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // Uses findItem, so 1 and 2 are menu item ids, not positions.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        bobsMenu(1)
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Bob is now a trusted contact" })
        assertTrue(runBlocking { database.contactDao().getAllContacts().single { it.displayName == "Bob" }.isDistressContact })
        bobsMenu(2)
        val pay = AppDriver.follow(main)
        assertTrue(pay is SendMoneyActivity && pay.findViewById<TextView>(R.id.recipientName).text == "Bob")
        pay.finish()

        // Carol's row menu: Delete, confirmed; her photo's and voice message's files go with her messages.
        val photo = java.io.File(app.filesDir, "image_messages/${com.veldato.services.safeAttachmentFileName("photo")}.enc").apply { parentFile!!.mkdirs(); writeText("x") }
        val voice = java.io.File(app.filesDir, "voice.wav").apply { writeText("x") }
        runBlocking {
            database.messageDao().insertMessage(Message(contactId = carolId, messageId = "photo", encryptedContent = "", messageType = "IMAGE", timestamp = 1, isRead = true))
            // Only the voice message records its file path; the image file is found from its
            // message id.
            database.messageDao().insertMessage(Message(contactId = carolId, messageId = "voice", encryptedContent = "", messageType = "VOICE", voiceFilePath = voice.path, timestamp = 2, isRead = true))
        }
        chatRow(1).findViewById<View>(R.id.chatActionButton).performClick()
        val delete = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(delete).onMenuItemClickListener.onMenuItemClick(delete.menu.getItem(3))
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.waitFor { chats(main).map { it.first } == listOf("📌 Bob") })
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(carolId).isEmpty() })
        // Deleting Carol's conversation removes her messages and both attachment files, leaving
        // only pinned Bob.
        assertFalse(photo.exists() || voice.exists())
    }

    @Test
    fun contactsTabListsContactsAndStatusShowsConnectedOnceTorRuns() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A validated network is set up on the active network, so the status depends only on
        // whether TorService runs.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        val main = unlockedMain()
        main.findViewById<View>(R.id.contactsTab).performClick()
        assertTrue(AppDriver.waitFor { rows(main, R.id.contactsRecyclerView, R.id.contactName, R.id.contactUsername, 0).size == 2 })
        assertEquals(listOf("Bob", "Carol"), rows(main, R.id.contactsRecyclerView, R.id.contactName, R.id.contactUsername, 0).map { it.first }.sorted())

        val status = main.findViewById<TextView>(R.id.torStatusText)
        // Before the service runs, the status reads Disconnected.
        assertTrue(status.text.startsWith("Disconnected"))
        var started: Intent? = null
        // Drains every service start the app requested and keeps the last one aimed at TorService;
        // the `!!` below fails the test if there was none.
        while (true) {
            val next = shadowOf(app).nextStartedService ?: break
            if (next.component?.className == TorService::class.java.name) started = next
        }
        // Robolectric does not run started services on its own, so TorService is built from that
        // intent and started by hand.
        Robolectric.buildService(TorService::class.java, started!!).create().startCommand(0, 1)
        assertTrue(AppDriver.waitFor(15_000) { status.text.startsWith("Connected") })
    }

    /** Main -> settings -> the row; the screen it opens, with the settings screen. */
    @Test
    fun recentActionsListWhatEachFilterKeeps() {
        // Two wrong passwords before the right one give the security filter its count of failed
        // attempts.
        val recent = AppDriver.fromSettings(unlockedMain("guess 1", "guess 2"), R.id.recentActionsRow).first
        val entries = recent.findViewById<TextView>(R.id.entriesText)
        fun shows(filter: Int, check: (String) -> Boolean) {
            recent.findViewById<View>(filter).performClick()
            assertTrue(AppDriver.waitFor { check(entries.text.toString()) })
        }
        shows(R.id.filterAll) { "Unlocked" in it && "Added Bob" in it && "Added Carol" in it }
        // The failed attempts appear as a line after the unlock entry, with no friend entries in
        // this filter.
        shows(R.id.filterSecurity) { "Unlocked\n" in it && it.endsWith("2 failed unlock attempts before it") && "Added" !in it }
        shows(R.id.filterFriends) { "Added Bob" in it && "Added Carol" in it && "Unlocked" !in it }
        // No calls were made, so the calls filter shows its empty text.
        shows(R.id.filterCalls) { it == "Nothing yet" }
    }

    @Test
    fun newMessageListsTheContactsWithTheirHandlesAndTheSearchNarrowsThemToTheOneToWriteTo() {
        val main = unlockedMain()
        main.findViewById<View>(R.id.newButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "New message")
        val compose = AppDriver.awaitNext(main)
        val list = compose.findViewById<RecyclerView>(R.id.contactsList)
        // Two rows laid out: each contact's name and lower-cased handle, in name order.
        val shown = AppDriver.laidOutRows(list, 2).map { row -> listOf(R.id.contactName, R.id.contactUsername).map { row.findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf(listOf("Bob", "@bob"), listOf("Carol", "@carol")), shown)
        compose.findViewById<EditText>(R.id.searchInput).setText("car")
        // After the search "car", only one row is laid out, and tapping it opens the chat for
        // Carol.
        AppDriver.laidOutRows(list, 1)[0].performClick()
        val chat = AppDriver.follow(compose)
        assertEquals("Carol", (chat as ChatActivity).intent.getStringExtra("CONTACT_NAME"))
    }

    @Test
    fun theVaultOpensBehindItsPinWhichCanBeSetChangedAndRemovedAndItsItemsOpenAndDelete() {
        val bobId = runBlocking { database.contactDao().getAllContacts().single { it.displayName == "Bob" }.id }
        // The image file holds the bytes 7, 8, 9 encrypted with Alice's image key; the message
        // points at it through attachmentData.
        val photo = java.io.File(app.filesDir, "photo.enc").apply { writeBytes(KeyManager.getInstance(app).encryptImageFile(byteArrayOf(7, 8, 9))) }
        runBlocking {
            database.messageDao().insertMessage(Message(contactId = bobId, messageId = "photo", messageType = "IMAGE", attachmentData = photo.path, timestamp = 4_000))
            // A voice entry is written straight into the vault_items table with raw SQL through
            // Room, so the vault starts with one item before the photo is kept.
            androidx.room.util.performSuspending(database, false, true) { connection ->
                connection.prepare("INSERT INTO vault_items (id, type, fileName, createdAtMs) VALUES ('memo.opus', 'voice', 'memo.opus', 1)").use { it.step() }
            }
        }
        // Bob's photo is kept in the vault from its actions in his chat.
        val main = unlockedMain()
        assertTrue(AppDriver.waitFor { chats(main).firstOrNull()?.first == "Bob" })
        main.findViewById<RecyclerView>(R.id.messagesRecyclerView).getChildAt(0).performClick()
        val chat = AppDriver.awaitNext(main)
        // Of the three laid-out rows in Bob's chat, only one may show "Photo"; a long press opens
        // its action popup.
        AppDriver.laidOutRows(chat.findViewById(R.id.messagesRecyclerView), 3).single { it.findViewById<TextView>(R.id.messageText).text == "Photo" }.performLongClick()
        AppDriver.tap(shadowOf(app).latestPopupWindow.contentView, "Keep in vault")
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Kept in vault" })
        val kept = runBlocking { database.vaultItemDao().getAll() }.first()
        // The kept item's data is the photo's decrypted bytes in Base64, with the sender's name
        // and the message's timestamp.
        assertEquals(listOf("image", android.util.Base64.encodeToString(byteArrayOf(7, 8, 9), android.util.Base64.NO_WRAP), "Bob", 4_000L), listOf(kept.type, kept.data, kept.senderName, kept.sourceTimestamp))
        chat.finish()

        val (vault, settings) = AppDriver.fromSettings(main, R.id.vaultRow)
        val summary = vault.findViewById<TextView>(R.id.vaultSummary)
        // Two items: the voice row inserted above and the kept photo.
        assertTrue(AppDriver.waitFor { summary.text == "2 items" })
        // The photo is listed under images, by its sender, and opens.
        val image = AppDriver.laidOutRows(vault.findViewById(R.id.vaultItems), 1)[0]
        assertEquals("image" to "Bob", image.findViewById<TextView>(R.id.vaultItemTitle).text to image.findViewById<TextView>(R.id.vaultItemSubtitle).text)
        image.performClick()
        // Opening an image shows its type and the first eight characters of its id.
        assertEquals("image: ${kept.id.take(8)}", ShadowToast.getTextOfLatestToast())
        // The voice filter lists only voice items, so the first row becomes memo.opus.
        vault.findViewById<View>(R.id.vaultVoiceButton).performClick()
        fun firstRow() = AppDriver.laidOutRows(vault.findViewById(R.id.vaultItems), 1)[0]
        assertTrue(AppDriver.waitFor { firstRow().findViewById<TextView>(R.id.vaultItemTitle).text == "memo.opus" })
        val row = firstRow()
        row.performClick()
        assertEquals("voice: memo.opus", ShadowToast.getTextOfLatestToast())
        row.performLongClick()
        // Long press then confirm deletes the voice item; the voice list then shows its empty
        // state.
        answer(null)
        assertTrue(AppDriver.waitFor { summary.text == "1 item" && vault.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE })

        fun choose(screen: Activity, choice: String) {
            screen.findViewById<View>(R.id.vaultSettingsButton).performClick()
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Options are chosen by their label, not by position, from the settings dialog's list.
            list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == choice }, 0)
            AppDriver.idle()
        }
        fun reopen(): Activity {
            // Reopens the vault from the settings screen that is still open, so the PIN prompt
            // runs on each new vault screen.
            settings.findViewById<View>(R.id.vaultRow).performClick()
            return AppDriver.follow(settings)
        }
        fun opened(screen: Activity) = screen.findViewById<View>(R.id.vaultContent).visibility == View.VISIBLE
        choose(vault, "Set PIN")
        answer("2468")
        vault.finish()
        val refused = reopen()
        // With a PIN set, a new vault screen keeps its content hidden until the PIN is given.
        assertTrue(!opened(refused))
        answer("1111")
        // A wrong PIN shows a toast and closes the vault screen.
        assertEquals("Incorrect PIN" to true, ShadowToast.getTextOfLatestToast() to refused.isFinishing)
        val unlocked = reopen()
        answer("2468")
        assertTrue(opened(unlocked))
        choose(unlocked, "Change PIN")
        // Changing the PIN asks for the current one first, then the new one.
        answer("2468")
        answer("1357")
        choose(unlocked, "Remove PIN")
        // Removing asks for the current PIN; a reopened vault then shows its content without a
        // prompt.
        answer("1357")
        assertEquals("PIN removed", ShadowToast.getTextOfLatestToast())
        unlocked.finish()
        assertTrue(opened(reopen()))
    }

    /** Types text (if any) into the latest dialog's field and presses its positive button. */
    private fun answer(text: String?) {
        // Only the latest dialog is used, so each call answers the prompt the previous step
        // opened.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A null text presses the positive button without typing, as a confirmation.
        text?.let { AppDriver.first<EditText>(dialog.window!!.decorView)!!.setText(it) }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
    }

    @Test
    fun theHelpCenterOpensFromSettingsAndLeadsToSupportWhoseMailCarriesTheTopicAndMessageAndHelpSharesTheDiagnostics() {
        val (help, settings) = AppDriver.fromSettings(unlockedMain(), R.id.helpRow)
        help.findViewById<View>(R.id.helpCenterButton).performClick()
        val center = AppDriver.follow(help)
        assertTrue(center is HelpCenterActivity)
        assertTrue(center.findViewById<TextView>(R.id.topicsText).text.isNotEmpty())
        center.findViewById<View>(R.id.contactSupportButton).performClick()
        val support = AppDriver.follow(center)
        assertTrue(support is SupportComposerActivity)
        // The help center closes by its back button while the support screen it opened stays
        // usable.
        center.findViewById<View>(R.id.backButton).performClick()
        assertTrue(center.isFinishing)

        // Sending with an empty message is refused with a toast before any mail is composed.
        support.findViewById<View>(R.id.sendButton).performClick()
        assertEquals("Write a message first", ShadowToast.getTextOfLatestToast())
        // Topic position 1 is expected to produce the subject "Support: Calls".
        support.findViewById<android.widget.Spinner>(R.id.topicSpinner).setSelection(1)
        support.findViewById<EditText>(R.id.messageInput).setText("calls drop")
        support.findViewById<View>(R.id.sendButton).performClick()
        val mail = AppDriver.chosen()
        assertEquals(Intent.ACTION_SENDTO to "Support: Calls", mail.action to mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The mail body is the typed message followed by a separator block the app appends.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("calls drop\n\n--\nVeldato "))

        help.findViewById<View>(R.id.exportButton).performClick()
        val shared = AppDriver.chosen()
        // The shared diagnostics list app, Android and device, and expect SDK 35, the level this
        // runs under.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.matches(Regex("Veldato \\S+\nAndroid .+ \\(SDK 35\\)\nDevice .+")))

        // Beside Help, Settings opens the privacy policy, the terms and premium; each closes by its back button.
        for ((row, title) in listOf(R.id.privacyPolicyRow to "Privacy policy", R.id.termsOfServiceRow to "Terms of service", R.id.premiumRow to "Not purchased")) {
            settings.findViewById<View>(row).performClick()
            val page = AppDriver.follow(settings)
            assertTrue(page !== settings && title in AppDriver.texts(page))
            page.findViewById<View>(R.id.backButton).performClick()
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun theAppearanceChosenInSettingsColoursTheScreensAndHoldsWhenTheAppStartsAgain() {
        // Each call unlocks a fresh Main and opens Appearance from its settings.
        fun appearance() = AppDriver.fromSettings(unlockedMain(), R.id.appearanceRow).first
        // The background colour is read from a freshly launched screen, so it reflects the stored
        // choice, not the open screen's theme.
        fun background() = AppDriver.launch().getColor(R.color.background)
        fun choose(button: Int): Int {
            appearance().findViewById<View>(button).performClick()
            AppDriver.idle()
            return background()
        }
        assertEquals(0xFF0E1116.toInt(), choose(R.id.darkThemeButton))
        assertEquals(0xFFF7F8FA.toInt(), choose(R.id.lightThemeButton))

        choose(R.id.darkThemeButton)
        // The default night mode is reset and the application's onCreate run again, so only the
        // stored choice can bring dark back.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        app.onCreate()
        assertEquals(0xFF0E1116.toInt(), background())
        // The dark option is also shown as chosen when Appearance opens again.
        assertTrue(appearance().findViewById<android.widget.RadioButton>(R.id.darkThemeButton).isChecked)
    }

    @Test
    fun theTipsOpenWhatTheySayCopyOurFriendAddressAndOnceHiddenStayHidden() {
        val main = unlockedMain()
        val tips = main.findViewById<android.widget.LinearLayout>(R.id.onboardingCards)
        AppDriver.tap(tips, "Back up your seed")
        // Tapping a tip by its text starts the screen that tip names.
        assertEquals(BackupSeedPhraseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        tips.getChildAt(0).findViewById<View>(R.id.cardCopyButton).performClick()
        val copied = AppDriver.copied()
        // The first card's copy button puts Alice's friend-request onion on the clipboard.
        assertEquals(KeyManager.getInstance(app).getFriendRequestOnion(), copied)
        AppDriver.tap(tips, main.getString(R.string.hide_tips))
        assertEquals(View.GONE, tips.visibility)
        // Hiding is stored: a new unlock shows the tips gone too.
        assertEquals(View.GONE, unlockedMain().findViewById<View>(R.id.onboardingCards).visibility)
    }

    @Test
    fun afterTheAutoLockTimeAwayTheAppAsksForThePasswordAgain() {
        // Recreated for a new configuration (an appearance chosen, the phone turned), a screen is not the app going away.
        unlockedMain().recreate()
        AppDriver.idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        val main = unlockedMain()
        val (autoLock, settings) = AppDriver.fromSettings(main, R.id.autoLockRow)
        // Auto-lock is set to one minute before time away is simulated.
        autoLock.findViewById<View>(R.id.lockOneMinute).performClick()
        autoLock.finish()
        settings.finish()

        val instrumentation = android.app.Instrumentation()
        // Main is resumed by hand so the stop and start calls below pair with a running screen.
        instrumentation.callActivityOnResume(main)
        fun awayFor(seconds: Long) {
            // Time away is the looper idling between stop and start.
            instrumentation.callActivityOnStop(main)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))
            instrumentation.callActivityOnStart(main)
        }
        // 30 s away is under the one-minute limit, so nothing is started.
        awayFor(30)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // A screen shown over the lock meanwhile (the device-protection prompt, a call) and left keeps the time away as it was.
        instrumentation.callActivityOnStop(main)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40))
        // A device-protection screen is started and then paused and stopped while Main is away;
        // its own stop must not reset the away time.
        val prompt = Robolectric.buildActivity(DeviceProtectionUnlockActivity::class.java).setup().get()
        instrumentation.callActivityOnPause(prompt)
        instrumentation.callActivityOnStop(prompt)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        // 40 s plus 21 s is 61 s away, over the one-minute limit, so returning starts the lock
        // screen and finishes Main.
        instrumentation.callActivityOnStart(main)
        assertEquals(LockActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
