/*
 * Drives the app's own screens under Robolectric, as a user would, while a second KeyManager and
 * OnionTransport built in setUp answer as Bob's phone on an OnionNetwork of its own. Bob's side is
 * written by hand in the helpers. bobSends pushes a blob and returns the id of the ACK that comes
 * back. bobGets and bobGetsInOrder poll Alice's frames, acknowledge them and open them with a
 * chain key and counter carried from one call to the next. The checks read Alice's state from the
 * database, the notification, toast, dialog and log shadows, and views laid out at phone size.
 * Frames are parsed at fixed offsets: kind at byte 1, a little-endian connection id at bytes 2 to
 * 9, wire type at byte 10, a 32-byte key from byte 11 and the body from byte 43.
 */
package com.veldato

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import arti.OnionNetwork
import app.stresstest.StressScenario
import app.tasks.CreateAccountTask
import app.tasks.DeviceProtectionCallback
import com.veldato.crypto.KeyManager
import com.veldato.crypto.OnionTransport
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.ContactKeyChain
import com.veldato.database.entities.Message
import com.veldato.services.CrdtGroupManager
import com.veldato.services.DownloadMessageService
import com.veldato.services.TorService
import com.veldato.services.sendDeleteMessage
import com.veldato.services.sendPinMessageBlock
import com.veldato.services.sendReactionMessage
import com.veldato.workers.SelfDestructControlWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import solana.SolanaNode
import android.content.Context
import org.veldato.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

/** Alice (the app) and Bob (a test playing the other phone) exchange messages over the onion stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatMessagingTest {
    /**
     * The one application under test; every screen, service and database opened here shares it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Alice's send chain key to Bob. Bob opens her messages with it starting at counter 0, and
     * bobChain starts from it.
     */
    private val toBob = ByteArray(32) { 1 }
    /**
     * Alice's receive chain key. Each message Bob seals for her starts from this key at counter 0
     * and then follows each result's evolvedChainKey.
     */
    private val toAlice = ByteArray(32) { 2 }
    /**
     * Opened in setUp with Alice's passphrase; the tests seed and read Alice's rows through it.
     */
    private lateinit var database: VeldaToDatabase
    /**
     * Bob's keys, seeded from his own mnemonic. His onions, signing key and encryption keys come
     * from here.
     */
    private lateinit var bob: KeyManager
    /**
     * Bob's transport. Each test reads what Alice's phone sends him with
     * pollIncomingEventBlocking, and answers through it.
     */
    private lateinit var bobTor: OnionTransport
    /**
     * Row id of Bob's contact, filled in setUp by insertContact. Messages, key chains and distress
     * flags are looked up by it.
     */
    private var bobId = 0L

    @Before
    fun setUp() {
        // Clears any app state left by an earlier test before a new identity is created.
        AppDriver.reset()
        // Keeps this test's onion traffic on its own network.
        AppDriver.isolateOnionNetwork()
        // The attachment sheet's photo strip reads the phone's photos only with this permission.
        // One test denies it to check the request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        // A fixed mnemonic gives Alice the same identity in every test. "pw" is the password used
        // to unlock.
        CreateAccountTask.setUpIdentity(app, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about", "alice", "pw")
        // Bob's keys live under a PeerContext named "bob", apart from Alice's, so the two
        // identities don't share storage.
        bob = KeyManager(PeerContext(app, "bob"), null).apply { initializeFromSeed("legal winner thank year wave sausage worth useful legal winner thank yellow") }
        val dir = File(app.filesDir, "bob-tor")
        // The messaging and voice hidden-service directories are seeded from Bob's keys before
        // Arti starts. The listeners at startListeners are then given those same paths.
        bob.seedHiddenServiceDir(File(dir, "messaging"), "messaging")
        bob.seedHiddenServiceDir(File(dir, "voice"), "voice")
        // Bob's transport runs on a separate OnionNetwork object from the one Alice's TorService
        // uses.
        bobTor = OnionTransport(OnionNetwork()).apply {
            startArti(dir.path)
            startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)
        }
        // Opened with the passphrase from Alice's KeyManager, so it is the same database the app's
        // screens read.
        database = VeldaToDatabase.getInstance(app, KeyManager.getInstance(app).getDatabasePassphrase())
        runBlocking {
            // Bob is a CONFIRMED contact whose onion and keys are his real ones, so Alice's sends
            // reach bobTor and his signatures verify.
            bobId = database.contactDao().insertContact(
                Contact(
                    displayName = "Bob", solanaAddress = bob.getSolanaAddress(), publicKeyBase64 = b64(bob.signingPublicKey),
                    x25519PublicKeyBase64 = b64(bob.encryptionPublicKey), friendRequestOnion = "bob.onion",
                    messagingOnion = bob.messagingOnion, friendshipStatus = "CONFIRMED",
                )
            )
            // Alice sends on toBob and receives on toAlice. Bob's helpers use the two keys the
            // other way round.
            database.contactKeyChainDao().insertKeyChain(ContactKeyChain(contactId = bobId, rootKeyBase64 = b64(ByteArray(32)), sendChainKeyBase64 = b64(toBob), receiveChainKeyBase64 = b64(toAlice)))
        }
        // Tor starts last, once Bob's contact row and key chain exist, so nothing it does at start
        // finds them missing.
        AppDriver.startTorService()
    }

    @After
    fun tearDown() {
        // Bob's Arti is stopped before the reset, so his listeners don't outlive the test.
        bobTor.shutdownArti()
        AppDriver.reset()
    }

    /**
     * NO_WRAP leaves no line breaks, so two encodings of the same bytes compare equal as strings.
     */
    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** As a user gets there: the app's start, unlock, Main's contacts tab, Bob's row. */
    /** Taps the first row of a list once it shows count rows. */
    private fun tapFirstRow(list: RecyclerView, count: Int) = AppDriver.laidOutRows(list, count)[0].performClick()

    /** While cover, opened from screen, is on top, screen is stopped as Android stops it; then cover is left. */
    private fun coverWhile(screen: android.app.Activity, cover: android.app.Activity, meanwhile: () -> Unit) {
        // Pause and then stop, in the order Android uses when another screen covers this one.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen)
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen)
        // Runs while the screen is stopped, so anything that arrives here has to be picked up once
        // the screen returns.
        meanwhile()
        // The covering screen is finished before the covered one restarts, as when the user leaves
        // it with Back.
        cover.finish()
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen)
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(screen)
        showAgain(screen)
    }

    /** The screen shows again, as when the one opened over it is left. */
    private fun showAgain(screen: android.app.Activity) = InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen)

    /** Main's contacts tab -> the contact: Main and the contact's screen. */
    private fun contactOptionsFromMain(): Pair<android.app.Activity, android.app.Activity> {
        // Starts the app from launch through unlock to Main.
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.contactsTab).performClick()
        // Waits until the contacts list shows exactly one row, Bob's, and taps it.
        tapFirstRow(main.findViewById(R.id.contactsRecyclerView), 1)
        // Returns Main as well, because the contact screen sends the user back there after a
        // delete.
        return main to AppDriver.awaitNext(main)
    }

    /** Main -> New message -> Bob. */
    private fun chat() = AppDriver.chatFromMain()

    /** Bob pushes a blob; returns the id of the ACK that came back on the same connection. */
    private fun bobSends(ciphertext: ByteArray): String {
        // Set by the sending thread and read after join; join makes the write visible here.
        var sent = false
        // Tried again while Alice's onion can't be reached yet (as just after a restart); nothing went out then.
        Thread { repeat(50) { if (!sent) sent = bobTor.sendMessageBlob(alice().messagingOnion!!, ciphertext, 3).also { if (!it) Thread.sleep(200) } } }.apply { start(); join(20_000) }
        assertTrue(sent)
        // Waits up to 5 s for the first event on Bob's side after the push.
        var ack = bobTor.pollIncomingEventBlocking(5_000)!!
        // A contact-list note that a contact option sent may come first.
        while (ack[1].toInt() == OnionTransport.KIND_MESSAGE && ack[10] == com.veldato.services.ContactListSyncService.WIRE_CONTACT_LIST) ack = bobTor.pollIncomingEventBlocking(5_000)!!
        assertEquals(OnionTransport.KIND_ACK, ack[1].toInt())
        // Byte 42 holds the length of the ACK's type name. For "MESSAGE_ACK" it is 11: the name
        // sits at 43 to 53 and the id runs from byte 54 to the end.
        val typeLength = ack[10 + 32].toInt()
        // The id is what remains after the 43-byte header and the type name.
        return String(ack, 10 + 33 + typeLength, ack.size - 43 - typeLength)
    }

    /**
     * Always read fresh, so a test that resets the app sees the KeyManager of the current
     * identity.
     */
    private fun alice() = KeyManager.getInstance(app)

    /**
     * The blob id Alice's phone derives from the ciphertext: "blob_" plus the first 28 characters
     * of the base64 SHA-256. The 32-byte digest encodes to 44 characters, so the id is 33
     * characters long.
     */
    private fun blobId(ciphertext: ByteArray) = "blob_" + b64(MessageDigest.getInstance("SHA-256").digest(ciphertext)).take(28)

    /**
     * Reads bytes 2 to 9 little-endian. This is the connection an ACK must be sent on to answer
     * that frame.
     */
    private fun connection(frame: ByteArray) = ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long

    /**
     * Bob's receiving state on Alice's send chain. bobGetsInOrder moves it on after each message,
     * so each test can open her messages only in order and only once.
     */
    private var bobChain = toBob
    private var bobCounter = 0L
    /** The blob id of the last blob Bob got: the id his phone knows that message by. */
    private var bobLastBlob = ""

    /** What Bob's app opens from the next blob Alice sends him, acknowledged as his app does. */
    private fun bobGets(): String = String(bobGetsBytes(), Charsets.UTF_8)

    /**
     * ISO_8859_1 maps each char 0 to 255 back to one byte, so a binary payload carried in the
     * String plaintext (a photo, a voice clip) comes back byte for byte.
     */
    private fun bobGetsBytes(): ByteArray = bobGetsInOrder(1).single().toByteArray(Charsets.ISO_8859_1)

    /** The next n blobs Alice sends Bob, acknowledged, opened in the order of their counters. */
    private fun bobGetsInOrder(n: Int): List<String> {
        // Collects all n frames before opening any of them, because they may arrive in any order.
        val blobs = (1..n).map {
            var next: ByteArray? = null
            // Each poll waits 50 ms, inside a 20 s wait for the frame.
            assertTrue(AppDriver.waitFor(20_000) { next = bobTor.pollIncomingEventBlocking(50); next != null })
            // The ciphertext starts after the 43-byte header: kind, connection, wire type and
            // Alice's 32-byte key.
            val ciphertext = next!!.copyOfRange(10 + 33, next!!.size)
            // Acknowledged on the connection the frame came on, as Bob's app does. Without the
            // ACK, Alice's phone resends and the message stays undelivered.
            bobTor.sendAckOnConnection(connection(next!!), blobId(ciphertext), "MESSAGE_ACK", alice().encryptionPublicKey)
            // Kept so a later reply from Bob can name the message by the id his phone knows it by.
            bobLastBlob = blobId(ciphertext)
            ciphertext
        }
        // Bytes 1 to 8 of each ciphertext, read big-endian, are the sort key. Opening must follow
        // the counter order, because each step uses the chain key the previous one produced.
        return blobs.sortedBy { ByteBuffer.wrap(it, 1, 8).long }.map { ciphertext ->
            val opened = RustBridge.decryptMessageWithEvolution(ciphertext, bobChain, bobCounter)!!
            // The next message needs the evolved key and the next counter. Reusing the old ones
            // would fail to open it.
            bobChain = opened.evolvedChainKey
            bobCounter = opened.nextCounter
            opened.plaintext
        }
    }

    private fun type(screen: android.app.Activity, text: String) {
        // Text is set directly, without a keyboard, and then the send icon is tapped.
        screen.findViewById<EditText>(R.id.messageInput).setText(text)
        screen.findViewById<View>(R.id.sendButtonIcon).performClick()
    }

    /** The chat's rows as laid out on a phone screen. */
    private fun rows(screen: android.app.Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        // Without an exact 1080×1920 measure and layout, the RecyclerView has no child views to
        // read in a JVM test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(screen: android.app.Activity, text: String): View {
        // startsWith, because a row's text can carry more after the message, such as "\n👍" for a
        // reaction.
        assertTrue(AppDriver.waitFor { rows(screen).any { it.findViewById<TextView>(R.id.messageText).text.startsWith(text) } })
        // Lays the list out again to return the row found, since the views may have been rebound
        // since the wait.
        return rows(screen).first { it.findViewById<TextView>(R.id.messageText).text.startsWith(text) }
    }

    /** Long-presses the message and taps the popup's action with that label. */
    private fun action(screen: android.app.Activity, text: String, label: String) {
        // A long press opens the message's action popup, which is read from the application
        // shadow's latest popup window.
        row(screen, text).performLongClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        // Depth-first search for the first TextView whose text equals the label exactly.
        fun find(v: View): View? = if (v is TextView && v.text == label) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(popup)!!.performClick()
        // Runs the action's queued work before the caller checks what Bob gets.
        AppDriver.idle()
    }

    @Test
    fun aReceivedMessageIsStoredShownAndAResentCopyIsOnlyAcknowledged() {
        val screen = chat()
        val first = RustBridge.encryptMessageWithEvolution("\u0000hi alice", toAlice, 0)
        val ciphertext = first.ciphertext
        // The same ciphertext sent twice gets the same blob id back both times, but it is stored
        // once (checked below).
        assertEquals(blobId(ciphertext), bobSends(ciphertext))
        assertEquals(blobId(ciphertext), bobSends(ciphertext))

        assertTrue(AppDriver.waitFor { "hi alice" in AppDriver.texts(screen) })
        runBlocking { assertEquals(1, database.messageDao().getMessagesForContact(bobId).size) }
        // Shown in the open chat, it is read (Main counts it as unread no longer).
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessagesForContact(bobId) }.single().isRead })
        // One notification for the message, although the chat was open.
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.size)

        // Covered by the request-money screen the chat is stopped; what comes meanwhile is there when that screen is left.
        val second = RustBridge.encryptMessageWithEvolution("\u0000still there?", first.evolvedChainKey, 1)
        // The attachment sheet's "Request money" opens the screen that covers the chat.
        coverWhile(screen, attachmentAction(screen, "Request money")) {
            bobSends(second.ciphertext)
            assertTrue(AppDriver.waitFor { "still there?" in AppDriver.texts(screen) })
        }
        // Listed while covered, it is read once the chat shows again.
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessagesForContact(bobId) }.all { it.isRead } })

        // One that was held up comes after the one sent next, and after a resend of that: it opens all the same, once.
        val third = RustBridge.encryptMessageWithEvolution("\u0000late", second.evolvedChainKey, 2)
        val fourth = RustBridge.encryptMessageWithEvolution("\u0000next", third.evolvedChainKey, 3).ciphertext
        // Order sent: next, next again, late, late again. Each gets its own blob id in its ACK.
        listOf(fourth, fourth, third.ciphertext, third.ciphertext).forEach { assertEquals(blobId(it), bobSends(it)) }
        assertTrue(AppDriver.waitFor { AppDriver.texts(screen).containsAll(listOf("late", "next")) })
        // Four stored in all: hi alice, still there?, late and next. The resends added nothing.
        runBlocking { assertEquals(4, database.messageDao().getMessagesForContact(bobId).size) }
    }

    @Test
    fun theNotificationSettingsShowTheSenderAndTextAndOffPostsNothing() {
        // Opens Settings from Main and taps the notifications row; first is the screen that row
        // opens.
        val notifications = AppDriver.fromSettings(AppDriver.mainFromStart(), R.id.notificationsRow).first
        // Flipping the preview switch is what lets the posted notification carry the sender and
        // the message text.
        notifications.findViewById<View>(R.id.previewSwitch).performClick()
        val first = RustBridge.encryptMessageWithEvolution("\u0000hi alice", toAlice, 0)
        bobSends(first.ciphertext)
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // Waits until exactly one notification is posted for Bob's first message.
        assertTrue(AppDriver.waitFor { posted.allNotifications.size == 1 })
        fun shown() = posted.allNotifications.single().extras.let { it.getString(android.app.Notification.EXTRA_TITLE) to it.getCharSequence(android.app.Notification.EXTRA_TEXT).toString() }
        assertEquals("Bob" to "hi alice", shown())

        // Notifications turned off. The second message is still stored, but nothing new is posted.
        notifications.findViewById<View>(R.id.notificationsSwitch).performClick()
        bobSends(RustBridge.encryptMessageWithEvolution("\u0000again", first.evolvedChainKey, 1).ciphertext)
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessagesForContact(bobId).size } == 2 })
        // The check below could pass before a late post, so the app's pending work is run first.
        AppDriver.idle()
        // Still the first message's title and text: no notification replaced it.
        assertEquals("Bob" to "hi alice", shown())

        // Turned on again, it asks for the permission; refused, it goes back off.
        val switch = notifications.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.notificationsSwitch)
        // Turning notifications on again starts a request for POST_NOTIFICATIONS.
        switch.performClick()
        val asked = shadowOf(notifications).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // The refusal is delivered to the screen by hand, as the system would after its dialog.
        notifications.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertFalse(switch.isChecked)
        assertEquals("Notifications are blocked for this app", ShadowToast.getTextOfLatestToast())

        // Tapped once the app's process is gone, it asks for the device password before Bob's chat shows.
        val tapped = shadowOf(posted.allNotifications.single().contentIntent).savedIntent
        // The reset drops the app's state, as when its process is gone.
        AppDriver.reset()
        // Forgets the activities started so far, so open sees only what the tapped intent starts.
        shadowOf(app).clearNextStartedActivities()
        assertTrue(AppDriver.open(tapped) is LockActivity)
    }

    @Test
    fun theSystemLogShowsTheAppsLogItsErrorsAloneAndNothingFromBeforeAClear() {
        // 64 bytes of 7 are not a message Alice can open, so TorService logs that the blob did not
        // open. The send waits for an answer, so it runs on a thread.
        Thread { bobTor.sendMessageBlob(alice().messagingOnion!!, ByteArray(64) { 7 }, 3) }.start()
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").any { "did not open" in it.msg } })
        val log = AppDriver.fromSettings(AppDriver.mainFromStart(), R.id.systemLogRow).first
        val text = log.findViewById<TextView>(R.id.logText)
        // The log screen shows each line as level letter, tag, colon and message.
        val dropped = "W/TorService: Message blob from Bob did not open"
        assertTrue(AppDriver.waitFor { dropped in text.text })
        // Copy and Share take the log as shown.
        log.findViewById<View>(R.id.copyButton).performClick()
        assertEquals(text.text.toString(), AppDriver.copied())
        log.findViewById<View>(R.id.shareButton).performClick()
        assertEquals(text.text.toString(), AppDriver.chosen().getStringExtra(Intent.EXTRA_TEXT))
        log.findViewById<View>(R.id.filterButton).performClick()
        // The filter keeps only error lines, or shows "No log lines" when there are none.
        assertTrue(AppDriver.waitFor { text.text.trim().lines().all { it.startsWith("E/") || it == "No log lines" } })
        log.findViewById<View>(R.id.filterButton).performClick()
        // A second tap on the filter shows every level again.
        assertTrue(AppDriver.waitFor { dropped in text.text })
        log.findViewById<View>(R.id.clearButton).performClick()
        // The clear runs in the background; each refresh reads the log again.
        assertTrue(AppDriver.waitFor { log.findViewById<View>(R.id.refreshButton).performClick(); text.text.isNotEmpty() && dropped !in text.text })
    }

    @Test
    fun aReceivedPhotoIsKeptEncryptedOnThisPhoneAndListedAsAPhoto() {
        val screen = chat()
        val photo = ByteArray(300) { it.toByte() }
        // Type byte 0x02 marks a photo, followed by its 300 raw bytes. ISO_8859_1 turns the bytes
        // into chars one to one so they fit the String plaintext.
        bobSends(RustBridge.encryptMessageWithEvolution(String(byteArrayOf(0x02) + photo, Charsets.ISO_8859_1), toAlice, 0).ciphertext)

        assertTrue(AppDriver.waitFor { "Photo" in AppDriver.texts(screen) })
        // The single stored message is the photo.
        val stored = runBlocking { database.messageDao().getMessagesForContact(bobId).single() }
        assertEquals("IMAGE", stored.messageType)
        // The file at attachmentData holds Alice's encryption of the photo: decryptData restores
        // the exact 300 bytes.
        assertEquals(b64(photo), b64(alice().decryptData(File(stored.attachmentData!!).readBytes())))
    }

    @Test
    fun aPaymentRequestIsListedWithItsAmountInItsTokenAndAcceptingItSendsThePickedWalletsAddress() {
        // Opens Main from the start, then New message, then Bob.
        val screen = AppDriver.chatFromMain()
        // Type byte 0x0A, then the request JSON. org.json's put with a null value leaves quote_id
        // out, which makes a request that has no quote id.
        fun request(id: String?, amount: Long, token: String) =
            String(byteArrayOf(0x0A) + JSONObject().put("type", "PAYMENT_REQUEST").put("quote", JSONObject().put("quote_id", id).put("amount", amount).put("token", token)).toString().toByteArray(), Charsets.ISO_8859_1)
        // A USDC amount counts in millionths, a SOL amount in billionths.
        val usdc = RustBridge.encryptMessageWithEvolution(request(null, 2_500_000L, "USDC"), toAlice, 0)
        bobSends(usdc.ciphertext)
        // Its quote has no id, so Accept refuses it (and nothing goes to Bob: one acceptance is sent below).
        row(screen, "Payment Request: 2.5 USDC").performClick()
        // Accept is tapped and the screen closed at once; the toast says why nothing was sent.
        AppDriver.awaitNext(screen).apply { findViewById<View>(R.id.acceptButton).performClick() }.finish()
        assertEquals("Invalid payment data", ShadowToast.getTextOfLatestToast())
        // 1,500,000,000 billionths of SOL shows as 1.5 SOL. This is Bob's second message, so it
        // uses counter 1 and the first result's evolvedChainKey.
        bobSends(RustBridge.encryptMessageWithEvolution(request("q1", 1_500_000_000L, "SOL"), usdc.evolvedChainKey, 1).ciphertext)
        row(screen, "Payment Request: 1.5 SOL").performClick()
        val accept = AppDriver.awaitNext(screen)
        // The accept screen starts on the account's main wallet.
        assertTrue(AppDriver.waitFor { accept.findViewById<TextView>(R.id.walletNameText).text == "Main Wallet" })
        // The wallet row's sheet lists our wallets, and the picked one is paid.
        val daily = dailyWallet()
        accept.findViewById<View>(R.id.walletRow).performClick()
        // Waits until the wallet sheet's list container is in the latest dialog.
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<View>(R.id.walletListContainer) != null })
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(R.id.walletListContainer), "Daily")
        assertEquals("Daily", accept.findViewById<TextView>(R.id.walletNameText).text)
        // Accepting sends the acceptance to Bob.
        accept.findViewById<View>(R.id.acceptButton).performClick()

        // The acceptance is announced with a ping first.
        assertEquals(OnionTransport.KIND_PING, bobTor.pollIncomingEventBlocking(10_000)!![1].toInt())
        // The stored PAYMENT_ACCEPTED row holds the ping id, which Bob's pong must name.
        val acceptance = runBlocking { database.messageDao().getMessagesForContact(bobId).single { it.messageType == "PAYMENT_ACCEPTED" } }
        // Bob's pong for that ping lets Alice's phone push the acceptance blob.
        assertTrue(bobTor.sendPongToListener(alice().messagingOnion!!, bobTor.respondToPing(acceptance.pingId!!, true)))
        val accepted = bobGetsBytes()
        // Type byte 0x0C marks the acceptance; its JSON follows from byte 1.
        assertEquals(0x0C, accepted[0].toInt())
        val json = JSONObject(String(accepted, 1, accepted.size - 1))
        assertEquals("q1", json.getString("quote_id"))
        // Paid to the wallet picked in the sheet, not to the main one.
        assertEquals(daily, json.getString("receive_address"))
    }

    /** A wallet beside the main one, as the app keeps one: its words and its row; returns its address. */
    private fun aliceWallet(id: String, name: String, words: String, createdAt: Long): String = alice().addWallet(id, words).also {
        // Stores the wallet row under the address addWallet returned. createdAt orders the
        // wallets: Daily gets 5 and Savings 6, so Daily is the older one.
        runBlocking { database.walletDao().insertWallet(com.veldato.database.entities.Wallet(id, name, it, false, createdAt, createdAt)) }
    }

    /**
     * A fixed mnemonic, so Daily's address is the same on every run.
     */
    private fun dailyWallet(): String = aliceWallet("daily", "Daily", "zoo zoo zoo zoo zoo zoo zoo zoo zoo zoo zoo wrong", 5)

    /** The Solana stand-in, with 1 SOL on Alice's main wallet. */
    private fun solanaWithOneSolForAlice(): SolanaNode {
        // A local Solana node with no accounts at first.
        val node = SolanaNode(emptyMap()).start()
        // commit writes the RPC URL at once, before any screen reads the "solana" preferences.
        app.getSharedPreferences("solana", Context.MODE_PRIVATE).edit().putString("rpc_url", node.rpcUrl).commit()
        // Alice's main address gets 1 SOL, which is 1,000,000,000 billionths.
        node.credit(alice().getSolanaAddress(), SolanaNode.SOL_MINT, 1.0)
        return node
    }

    /** The screen that an action of the chat's attachment sheet opens. */
    private fun attachmentAction(screen: android.app.Activity, label: String): android.app.Activity {
        // The attach button opens the sheet as a dialog; the label is tapped in its view tree.
        screen.findViewById<View>(R.id.attachButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, label)
        // Returns the screen that the action starts.
        return AppDriver.awaitNext(screen)
    }

    @Test
    fun moneySentFromTheChatIsPaidToTheAddressTheContactAcceptsWithAConfirmation() {
        val node = solanaWithOneSolForAlice()
        val screen = AppDriver.chatFromMain()
        // The screen sends from a wallet beside the account's main one: with none it refuses; else it takes the oldest,
        // and its wallet row picks another.
        val refused = attachmentAction(screen, "Send money")
        // Only the main wallet exists yet, so the screen asks for a wallet and leaves Send now
        // disabled.
        assertTrue(AppDriver.waitFor { refused.findViewById<TextView>(R.id.walletAddressShort).text == "Create a wallet first" })
        assertFalse(refused.findViewById<View>(R.id.sendNowButton).isEnabled)
        refused.finish()
        dailyWallet()
        // Savings, created at 6, is newer than Daily at 5, and gets 0.25 SOL below.
        val savings = aliceWallet("savings", "Savings", "letter advice cage absurd amount doctor acoustic avoid letter advice cage above", 6)
        node.credit(savings, SolanaNode.SOL_MINT, 0.25)
        val send = attachmentAction(screen, "Send money")
        // The oldest extra wallet, Daily, is preselected.
        assertTrue(AppDriver.waitFor { send.findViewById<TextView>(R.id.walletNameText).text == "Daily" })
        send.findViewById<View>(R.id.walletRow).performClick()
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // Balances are shown to four decimal places: Daily has none, Savings 0.25.
        assertTrue(AppDriver.waitFor { AppDriver.texts(sheet).containsAll(listOf("Daily", "0.0000 SOL", "Savings", "0.2500 SOL")) })
        AppDriver.tap(sheet, "Savings")
        assertEquals("Savings", send.findViewById<TextView>(R.id.walletNameText).text.toString())
        // 0.29 SOL, which the request carries as 290,000,000 (checked below).
        send.findViewById<EditText>(R.id.amountInput).setText("0.29")
        send.findViewById<View>(R.id.sendNowButton).performClick()
        // Sending asks for confirmation in a dialog first.
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Confirm")

        // Bob's phone acknowledges the ping, and the screen reports the request sent; his app answers the ping and opens
        // the request; it accepts with its own address.
        val requestPing = bobTor.pollIncomingEventBlocking(10_000)!!
        assertEquals(OnionTransport.KIND_PING, requestPing[1].toInt())
        val request = runBlocking { database.messageDao().getMessagesForContact(bobId).single { it.messageType == "PAYMENT_REQUEST" } }
        // Bob acknowledges the ping on its connection, naming it by its ping id with PING_ACK. The
        // screen treats this as the request being sent.
        bobTor.sendAckOnConnection(connection(requestPing), request.pingId!!, "PING_ACK", alice().encryptionPublicKey)
        assertTrue(AppDriver.waitFor { send.isFinishing && ShadowToast.showedToast("Payment request sent!") })
        // Bob's pong asks for the request itself, which Alice's phone then pushes.
        assertTrue(bobTor.sendPongToListener(alice().messagingOnion!!, bobTor.respondToPing(request.pingId!!, true)))
        val offered = bobGetsBytes()
        assertEquals(0x0A, offered[0].toInt())
        val quote = JSONObject(String(offered, 1, offered.size - 1)).getJSONObject("quote")
        // 0.29 SOL is 290,000,000 billionths.
        assertEquals(290_000_000L, quote.getLong("amount"))
        assertTrue(AppDriver.waitFor { "Payment Request: 0.29 SOL" in AppDriver.texts(screen) })
        val accepted = JSONObject().put("type", "PAYMENT_ACCEPTED").put("quote_id", quote.getString("quote_id"))
            .put("receive_address", bob.getSolanaAddress()).put("amount", quote.getLong("amount")).put("token", "SOL")
        // Bob's first message to Alice in this test, so toAlice and counter 0. Type byte 0x0C
        // marks the acceptance.
        val sealed = RustBridge.encryptMessageWithEvolution(String(byteArrayOf(0x0C) + accepted.toString().toByteArray(), Charsets.ISO_8859_1), toAlice, 0).ciphertext
        // Sent from a thread: the test has to read and acknowledge Alice's confirmation ping
        // before this blob's ACK comes.
        Thread { bobTor.sendMessageBlob(alice().messagingOnion!!, sealed, 3) }.start()
        // Alice pays while storing the acceptance: the confirmation's ping comes first, and Bob's app acknowledges it.
        val ping = bobTor.pollIncomingEventBlocking(20_000)!!
        assertEquals(OnionTransport.KIND_PING, ping[1].toInt())
        assertEquals(290_000_000L, node.balance(bob.getSolanaAddress()))
        // Alice's main address goes from 1,000,000,000 to 710,000,000, exactly 290,000,000 less.
        // The check leaves no room for a fee on that address.
        assertEquals(710_000_000L, node.balance(alice().getSolanaAddress()))
        // The original request row is marked paid once the transfer is done.
        assertEquals("paid", runBlocking { database.messageDao().getMessageByMessageId(request.messageId)!!.paymentStatus })
        val confirmation = runBlocking { database.messageDao().getMessagesForContact(bobId).single { it.messageType == "PAYMENT_SENT" } }
        bobTor.sendAckOnConnection(connection(ping), confirmation.pingId!!, "PING_ACK", alice().encryptionPublicKey)
        // Only now does the ACK for Bob's acceptance blob arrive.
        assertEquals(OnionTransport.KIND_ACK, bobTor.pollIncomingEventBlocking(20_000)!![1].toInt())
        assertTrue(bobTor.sendPongToListener(alice().messagingOnion!!, bobTor.respondToPing(confirmation.pingId!!, true)))
        val paid = bobGetsBytes()
        // Type byte 0x0B marks the payment confirmation; it names the transaction stored with
        // PAYMENT_SENT.
        assertEquals(0x0B, paid[0].toInt())
        assertEquals(confirmation.txSignature, JSONObject(String(paid, 1, paid.size - 1)).getString("tx_signature"))
        // The node runs on its own, so each test that starts one stops it.
        node.stop()
    }

    @Test
    fun theRequestMoneyScreenShowsARequestToOurWalletAndSendNowPaysTheContactDirectlyFromThePickedWallet() {
        val node = solanaWithOneSolForAlice()
        val daily = dailyWallet()
        // Daily gets 2 SOL, so the sheet below shows "2.0000 SOL".
        node.credit(daily, SolanaNode.SOL_MINT, 2.0)
        val screen = AppDriver.chatFromMain()
        val request = attachmentAction(screen, "Request money")
        // The request screen first shows the account's main wallet.
        assertTrue(AppDriver.waitFor { request.findViewById<TextView>(R.id.fromWalletNameText).text == "Main Wallet" })
        request.findViewById<EditText>(R.id.amountInput).setText("0.4")
        // A request shows where it is paid, and copies or shares it to be passed on.
        request.findViewById<View>(R.id.requestNowButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Copy")
        val copied = AppDriver.copied()
        // The copied text names the main wallet's address, the one shown when the request was
        // made.
        assertTrue(copied.startsWith("Pay 0.4 SOL to ${alice().getSolanaAddress()}"))
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Share")
        val shared = AppDriver.chosen()
        // Share hands the chooser the same text that Copy put on the clipboard.
        assertEquals(copied, shared.getStringExtra(Intent.EXTRA_TEXT))
        // Cancel closes the request dialog without sending anything to Bob.
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Cancel")
        // The wallet row's sheet lists our other wallets with their balances; the picked one pays.
        request.findViewById<View>(R.id.walletRow).performClick()
        assertTrue(AppDriver.waitFor { "2.0000 SOL" in AppDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView) })
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Daily")
        assertTrue(AppDriver.waitFor { request.findViewById<TextView>(R.id.fromWalletNameText).text == "Daily" })
        // Send now pays Bob directly, from Daily, at the amount typed.
        AppDriver.press(request.findViewById(R.id.sendNowButton))
        assertTrue(AppDriver.waitFor { request.isFinishing })
        assertEquals(400_000_000L, node.balance(bob.getSolanaAddress()))
        // Daily goes from 2.0 to 1.6 SOL, and the main wallet keeps its 1.0 SOL.
        assertEquals(1_600_000_000L to 1_000_000_000L, node.balance(daily) to node.balance(alice().getSolanaAddress()))
        node.stop()
    }

    /**
     * Bob's sending state toward Alice, used by sealed. It starts where hand-sealed first messages
     * on toAlice start, so each test uses either sealed or hand-sealed messages, not both.
     */
    private var bobSendChain = toAlice
    private var bobSendCounter = 0L

    /** Bob's next message on his send chain to Alice. */
    private fun sealed(plain: String) =
        RustBridge.encryptMessageWithEvolution(plain, bobSendChain, bobSendCounter++).also { bobSendChain = it.evolvedChainKey }.ciphertext

    @Test
    fun aPaymentConfirmationIsStoredOnceAndItsReplayIsRefused() {
        val screen = AppDriver.chatFromMain()
        // 500,000,000 billionths shows as 0.5 SOL.
        val paid = JSONObject().put("type", "PAYMENT_SENT").put("quote_id", "q1").put("tx_signature", "5igSig").put("amount", 500_000_000L).put("token", "SOL")
        // Type byte 0x0B, then the confirmation's JSON.
        bobSends(sealed("\u000b$paid"))
        assertTrue(AppDriver.waitFor { "Payment Received: 0.5 SOL" in AppDriver.texts(screen) })
        // Tapped, it shows the payment's details.
        row(screen, "Payment Received: 0.5 SOL").performClick()
        val details = AppDriver.awaitNext(screen).findViewById<TextView>(R.id.detailsText).text.toString()
        // The details screen names the sender, the amount and the transaction signature.
        assertTrue(listOf("Received from Bob", "0.5 SOL", "Transaction: 5igSig").all { it in details })
        // A fresh seal of the same JSON at the next counter: a new ciphertext and blob id, so only
        // the repeated transaction signature can show it is a replay.
        val replay = sealed("\u000b$paid")
        // On a thread, since the refusal is checked in the log and no ACK needs to be read.
        Thread { bobTor.sendMessageBlob(alice().messagingOnion!!, replay, 3) }.start()
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").any { it.msg.contains("Replayed payment confirmation 5igSig refused") } })
        // Still one PAYMENT_SENT row after the replay.
        assertEquals(1, runBlocking { database.messageDao().getMessagesForContact(bobId) }.count { it.messageType == "PAYMENT_SENT" })
    }

    @Test
    fun aContactsEditDeleteAndSelfDestructApplyToTheirOwnMessages() {
        val screen = chat()
        // The first message on Bob's chain, at counter 0.
        val text = sealed("\u0000see you at 5")
        bobSends(text)
        // Type 0x11 marks a reply, which names the message it answers by its blob id.
        val reply = sealed("\u0011" + JSONObject().put("text", "or later").put("reply_to_blob_id", blobId(text)))
        bobSends(reply)
        assertTrue(AppDriver.waitFor { "or later" in AppDriver.texts(screen) })
        // The edit names its target both by an id from Bob's side and by the blob id Alice's phone
        // stored it under.
        val edit = JSONObject().put("target_message_id", "m-bob").put("target_blob_id", blobId(text)).put("new_text", "see you at 6")
        // Type 0x12 marks an edit.
        bobSends(sealed("\u0012$edit"))
        assertTrue(AppDriver.waitFor { "see you at 6" in AppDriver.texts(screen) })
        // An edited message's time text ends with " · edited".
        assertTrue(row(screen, "see you at 6").findViewById<TextView>(R.id.timeText).text.endsWith(" · edited"))
        // The reply's quote follows the edit.
        assertEquals("Bob: see you at 6", row(screen, "or later").findViewById<TextView>(R.id.replyPreview).text.toString())
        // A waiting ping's row, drawn on the reply's row once that is deleted, quotes nothing.
        bobSends(sealed("\u0014" + JSONObject().put("target_message_id", blobId(reply))))
        assertTrue(AppDriver.waitFor { "or later" !in AppDriver.texts(screen) })
        // The ping names a blob, "blob_later", that Alice's phone doesn't hold, so its row waits
        // with "New message".
        val ping = JSONObject().put("ping_id", "p1").put("timestamp", 1).put("blob_id", "blob_later").toString()
        // Pings are sealed to Alice's encryption public key with encryptMessage, not on the chat's
        // chain.
        assertTrue(bobTor.sendPing(alice().messagingOnion!!, RustBridge.encryptMessage(ping, alice().encryptionPublicKey)!!))
        // Alice's answer to the ping ends with PING_ACK and the ping id.
        assertTrue(String(bobTor.pollIncomingEventBlocking(5_000)!!).endsWith("PING_ACKp1"))
        // The waiting ping's row shows no reply quote, although it was drawn where the reply had
        // been.
        assertEquals(View.GONE, row(screen, "New message").findViewById<View>(R.id.replyPreview).visibility)

        val delete = JSONObject().put("target_message_id", blobId(text))
        // Deleting the original removes the edited text from the chat.
        bobSends(sealed("\u0014$delete"))
        assertTrue(AppDriver.waitFor { "see you at 6" !in AppDriver.texts(screen) })

        // Their self-destruct control starts the clock on their message here too.
        val burn = sealed("\u0000burn after reading")
        // Shown first, so the self-destruct control below has a message to act on.
        bobSends(burn)
        assertTrue(AppDriver.waitFor { "burn after reading" in AppDriver.texts(screen) })
        // Type 0x13 with a ttl of 1.0 starts a one-second clock on the message named by its blob
        // id.
        bobSends(sealed("\u0013" + JSONObject().put("target_message_id", "m-bob").put("target_blob_id", blobId(burn)).put("ttl", 1.0)))
        assertTrue(AppDriver.waitFor { "burn after reading" !in AppDriver.texts(screen) })
    }

    @Test
    fun aSentMessageReachesTheContactGoesAgainWhileItsAckIsLateAndItsAckMarksItDelivered() {
        val screen = chat()
        screen.findViewById<EditText>(R.id.messageInput).setText("hello bob")
        screen.findViewById<View>(R.id.sendButtonIcon).performClick()
        // Lets the send reach Bob's transport before the poll below.
        AppDriver.idle()

        val first = bobTor.pollIncomingEventBlocking(10_000)!!
        // The payload starts at byte 10 with the wire type.
        val payload = first.copyOfRange(10, first.size)
        // Bytes 1 to 32 of the payload carry Alice's encryption public key.
        assertEquals(b64(alice().encryptionPublicKey), b64(payload.copyOfRange(1, 33)))
        val ciphertext = payload.copyOfRange(33, payload.size)
        // Alice's first message on toBob at counter 0.
        assertEquals("\u0000hello bob", RustBridge.decryptMessageWithEvolution(ciphertext, toBob, 0)!!.plaintext)
        val blobId = blobId(ciphertext)

        // No ACK within 30 s: the retry worker's run sends the same ciphertext again.
        val frame = AppDriver.awaitDelayedWork(System.currentTimeMillis(), 31_000) { bobTor.pollIncomingEventBlocking(50) }!!
        // The retry carries the same ciphertext from byte 43, so it has the same blob id as the
        // first send.
        assertEquals(b64(ciphertext), b64(frame.copyOfRange(43, frame.size)))
        // The message row, looked up by its blob id, records the ACK timeout as its last error.
        assertTrue(runBlocking { database.messageDao().getMessageByCorrelationId(blobId)!!.lastError!!.startsWith("MESSAGE_ACK timeout") })
        val connection = ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long
        // Acknowledging the retry's connection with the blob id marks the message.
        assertTrue(bobTor.sendAckOnConnection(connection, blobId, "MESSAGE_ACK", alice().encryptionPublicKey))

        // Status 2 is what this check waits for once the ACK has arrived.
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessageByCorrelationId(blobId)?.status == 2 } })
    }

    @Test
    fun aPingedMessageIsFetchedOnTapAndAPongGetsOurWaitingMessagePushed() {
        // The message Bob holds until Alice asks for it; its blob id goes into the ping.
        val ciphertext = RustBridge.encryptMessageWithEvolution("\u0000sent while you were away", toAlice, 0).ciphertext
        val ping = JSONObject().put("ping_id", "p1").put("timestamp", 1).put("blob_id", blobId(ciphertext)).toString()
        // The ping JSON is sealed to Alice's public key, not on the chat's chain.
        val sealed = RustBridge.encryptMessage(ping, alice().encryptionPublicKey)!!
        assertTrue(bobTor.sendPing(alice().messagingOnion!!, sealed))
        assertTrue(String(bobTor.pollIncomingEventBlocking(5_000)!!).endsWith("PING_ACKp1"))

        val waiting = "New message — tap to download"
        val rows = chat().findViewById<RecyclerView>(R.id.messagesRecyclerView)
        // The chat shows one row for the waiting ping.
        assertTrue(AppDriver.waitFor { rows.adapter!!.itemCount == 1 })
        // Measure and layout are needed before the row's child views exist to read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        assertEquals(waiting, rows.getChildAt(0).findViewById<TextView>(R.id.messageText).text)
        rows.getChildAt(0).performClick()
        var download: Intent? = null
        // The tap starts DownloadMessageService; the wait takes the first started intent for that
        // class.
        assertTrue(AppDriver.waitFor { shadowOf(app).nextStartedService?.takeIf { it.component?.className == DownloadMessageService::class.java.name }?.also { download = it } != null })
        // The service is created and run by hand with start id 1.
        Robolectric.buildService(DownloadMessageService::class.java, download).create().startCommand(0, 1)
        val pong = bobTor.pollIncomingEventBlocking(10_000)!!
        assertEquals(OnionTransport.KIND_PONG, pong[1].toInt())
        // The ping id starts at byte 45 of the pong frame and runs to its end.
        assertEquals("p1", String(pong, 10 + 35, pong.size - 45))
        // The ping comes again: one more attempt is counted, and a second download within 5 s sends no pong.
        assertTrue(bobTor.sendPing(alice().messagingOnion!!, sealed))
        assertTrue(String(bobTor.pollIncomingEventBlocking(5_000)!!).endsWith("PING_ACKp1"))
        assertEquals(1, runBlocking { database.pingInboxDao().getByPingId("p1")!!.attemptCount })
        // A second run, with start id 2, comes within 5 s of the first, so no pong goes out.
        Robolectric.buildService(DownloadMessageService::class.java, download).create().startCommand(0, 2)
        // Nothing reaches Bob within 2 s.
        assertEquals(null, bobTor.pollIncomingEventBlocking(2_000))
        // Bob pushes the held ciphertext; Alice's ACK names it by the ping id "p1", not the blob
        // id.
        assertEquals("p1", bobSends(ciphertext))
        val reopened = chat()
        // The chat opened again shows the text, and the waiting row is gone.
        assertTrue(AppDriver.waitFor { AppDriver.texts(reopened).let { "sent while you were away" in it && waiting !in it } })

        val ours = RustBridge.encryptMessageWithEvolution("\u0000waiting for you", toBob, 0).ciphertext
        runBlocking {
            // Alice's message is stored as waiting for Bob's pong to ping "p2", with status 5 and
            // its sealed payload in encryptedPayload.
            database.messageDao().insertMessage(Message(contactId = bobId, messageId = "m1", encryptedContent = "", isSentByMe = true, timestamp = 1, status = 5, pingId = "p2", encryptedPayload = b64(ours)))
        }
        // Bob's pong for "p2" makes Alice's phone push that payload.
        assertTrue(bobTor.sendPongToListener(alice().messagingOnion!!, bobTor.respondToPing("p2", true)))
        val pushed = bobTor.pollIncomingEventBlocking(10_000)!!
        // The pushed body from byte 43 is the stored payload unchanged.
        assertEquals(b64(ours), b64(pushed.copyOfRange(10 + 33, pushed.size)))
        // The ACK names the message by "p2", the ping it was waiting on.
        assertTrue(bobTor.sendAckOnConnection(ByteBuffer.wrap(pushed, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long, "p2", "MESSAGE_ACK", alice().encryptionPublicKey))
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessageByMessageId("m1")?.status == 2 } })
    }

    @Test
    fun aMessageForAContactWhoIsAwayGoesOutWhenTheNetworkReturns() {
        // With Bob's listeners stopped, both the send and its fallback ping fail.
        bobTor.stopListeners()
        val screen = chat()
        screen.findViewById<EditText>(R.id.messageInput).setText("are you there")
        screen.findViewById<View>(R.id.sendButtonIcon).performClick()
        // The fallback ping's failure is logged by MessageService, so the message stays queued.
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("MessageService").any { it.msg.contains("Fallback ping failed") } })

        val dir = File(app.filesDir, "bob-tor")
        // Bob's listeners come back on the same hidden-service directories, so his onion is the
        // same as before.
        bobTor.startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Every network callback the app registered is told a network is available, as after a
        // reconnect.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        AppDriver.idle()
        // Runs 46 s of main-looper time, so work the app delayed after the network change runs
        // now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(46))

        // Bob is tapped and sent the message, in either order.
        val frames = (1..2).map { bobTor.pollIncomingEventBlocking(10_000)!! }
        val tap = frames.single { it[1].toInt() == OnionTransport.KIND_TAP }
        // A tap frame carries the tapped message's id from byte 42 to its end.
        val tapped = String(tap, 10 + 32, tap.size - 42)
        val frame = frames.single { it[1].toInt() == OnionTransport.KIND_MESSAGE }
        val ciphertext = frame.copyOfRange(10 + 33, frame.size)
        // Alice's first message on toBob at counter 0.
        assertEquals("\u0000are you there", RustBridge.decryptMessageWithEvolution(ciphertext, toBob, 0)!!.plaintext)
        assertTrue(bobTor.sendAckOnConnection(ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long, blobId(ciphertext), "MESSAGE_ACK", alice().encryptionPublicKey))
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessageByCorrelationId(blobId(ciphertext))?.status == 2 } })

        // Bob's TAP_ACK for that id marks the message tapDelivered.
        assertTrue(bobTor.sendDeliveryAck(tapped, "TAP_ACK", bob.signingPublicKey, bob.encryptionPublicKey, alice().messagingOnion!!))
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessageByMessageId(tapped)?.tapDelivered == true } })

        // Bob's phone, back as well, taps Alice's for a message it holds: hers answers with a TAP_ACK naming it.
        assertTrue(bobTor.sendTap(alice().messagingOnion!!, "b1"))
        val ack = bobTor.pollIncomingEventBlocking(10_000)!!
        val typeLength = ack[10 + 32].toInt()
        // In the ACK, byte 42 is the type name's length, the name starts at 43, and the id follows
        // it.
        assertEquals(Triple(OnionTransport.KIND_ACK, "TAP_ACK", "b1"), Triple(ack[1].toInt(), String(ack, 43, typeLength), String(ack, 43 + typeLength, ack.size - 43 - typeLength)))
    }

    @Test
    fun aWaitingPingIsDroppedWhenItsWireIsLostAndItsPongIsTriedAgainWhileTheSenderIsAway() {
        val screen = chat()
        fun tapToDownload(id: String): Intent {
            // A ping with no blob_id; each is sealed to Alice's public key.
            val ping = JSONObject().put("ping_id", id).put("timestamp", 1).toString()
            assertTrue(bobTor.sendPing(alice().messagingOnion!!, RustBridge.encryptMessage(ping, alice().encryptionPublicKey)!!))
            assertTrue(String(bobTor.pollIncomingEventBlocking(5_000)!!).endsWith("PING_ACK$id"))
            row(screen, "New message — tap to download").performClick()
            var download: Intent? = null
            // Takes the started download intent whose PING_ID matches, not just any started
            // service.
            assertTrue(AppDriver.waitFor { shadowOf(app).nextStartedService?.takeIf { it.getStringExtra("PING_ID") == id }?.also { download = it } != null })
            return download!!
        }
        val lost = tapToDownload("p1")
        // The ping's stored wire bytes are cleared before the download runs.
        runBlocking { database.pingInboxDao().clearPingWireBytes("p1", 1) }
        Robolectric.buildService(DownloadMessageService::class.java, lost).create().startCommand(0, 1)
        // With its wire bytes gone, the ping is taken out of the inbox.
        assertTrue(AppDriver.waitFor { runBlocking { database.pingInboxDao().getByPingId("p1") == null } })
        // No pong goes to Bob for it.
        assertEquals(null, bobTor.pollIncomingEventBlocking(2_000))
        // The chat no longer shows a row for it.
        assertTrue(AppDriver.waitFor { rows(screen).isEmpty() })

        val download = tapToDownload("p2")
        // Bob's listeners stop before the download, so the first pong attempt fails.
        bobTor.stopListeners()
        // Its first try finds Bob's onion down; a later one reaches him once he is back.
        Robolectric.buildService(DownloadMessageService::class.java, download).create().startCommand(0, 2)
        // Gives the first attempt time to fail before Bob is back.
        Thread.sleep(300)
        val dir = File(app.filesDir, "bob-tor")
        bobTor.startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)
        // A later attempt reaches Bob within 10 s and names "p2".
        val pong = bobTor.pollIncomingEventBlocking(10_000)!!
        assertEquals("p2", String(pong, 10 + 35, pong.size - 45))
    }

    /** Bob's phone is away while the chat sends text (it stays queued, its fallback ping failed), then back. */
    private fun queueAMessageWhileBobIsAway(text: String) {
        // The chat opens with Bob unreachable, so the typed message stays queued.
        bobTor.stopListeners()
        type(chat(), text)
        // The fallback ping's failure in MessageService's log shows the message is queued.
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("MessageService").any { it.msg.contains("Fallback ping failed") } })
        val dir = File(app.filesDir, "bob-tor")
        // Bob's listeners are back on the same directories, but nothing goes to him until
        // something in the app sends it.
        bobTor.startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)
    }

    @Test
    fun aMessageLeftQueuedWhenTheAppStoppedGoesOutOnceTorRunsAgain() {
        queueAMessageWhileBobIsAway("still there?")
        // The reset drops the app's running state; the queued message stays in the database.
        AppDriver.reset()
        // TorService's start on its own sends the queued message, with no network callback or
        // screen.
        AppDriver.startTorService()
        // The first frame is the message itself.
        val frame = bobTor.pollIncomingEventBlocking(10_000)!!
        assertEquals(OnionTransport.KIND_MESSAGE, frame[1].toInt())
        // The queued message is the first on Alice's chain, at counter 0.
        assertEquals("\u0000still there?", RustBridge.decryptMessageWithEvolution(frame.copyOfRange(10 + 33, frame.size), toBob, 0)!!.plaintext)
    }

    @Test
    fun aQueuedMessageWaitsOutAirplaneModeAndGoesOutOnceItIsTurnedOff() {
        queueAMessageWhileBobIsAway("back on the ground")
        fun airplane(on: Boolean) {
            // The broadcast carries the new mode in "state"; main-looper time is then run so the
            // receiver's delayed work happens.
            app.sendBroadcast(Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on))
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
            // The transport gate is closed while airplane mode is on, and open once it is off.
            assertTrue(AppDriver.waitFor { TorService.transportGate!!.isOpen() != on })
        }
        airplane(true)
        airplane(false)
        // 46 s of main-looper time after airplane mode ends, as after a network change.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(46))
        // Bob is tapped and sent the message, in either order.
        val frames = (1..2).map { bobTor.pollIncomingEventBlocking(10_000)!! }
        // Exactly one tap and one message, in either order.
        assertEquals(setOf(OnionTransport.KIND_TAP, OnionTransport.KIND_MESSAGE), frames.map { it[1].toInt() }.toSet())
        val message = frames.single { it[1].toInt() == OnionTransport.KIND_MESSAGE }
        assertEquals("\u0000back on the ground", RustBridge.decryptMessageWithEvolution(message.copyOfRange(10 + 33, message.size), toBob, 0)!!.plaintext)
    }

    @Test
    fun rotatingCircuitsOnTheTorHealthScreenRetriesAQueuedMessageAndAfterARestartMessagesStillCome() {
        queueAMessageWhileBobIsAway("are you there")
        val main = AppDriver.mainFromStart()
        // The Tor status bar on Main opens the Tor health screen.
        main.findViewById<View>(R.id.torStatusBar).performClick()
        val health = AppDriver.follow(main)
        health.findViewById<View>(R.id.rotateCircuitsButton).performClick()
        // Rotating circuits retries the queued message and says so in the toast.
        assertTrue(AppDriver.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "New circuit requested; retrying queued messages" })
        // The button is enabled again after the rotation.
        assertTrue(health.findViewById<View>(R.id.rotateCircuitsButton).isEnabled)
        // The queued message now reaches Bob at counter 0.
        assertEquals("\u0000are you there", bobGets())
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessagesForContact(bobId).single().status == 2 } })

        health.findViewById<View>(R.id.restartButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the toast and Tor back in RUNNING.
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Restarting Tor" && TorService.getCurrentTorState().name == "RUNNING" })
        // Bob's first message in this test, so toAlice at counter 0. Its arrival shows the
        // listeners came back after the restart.
        bobSends(RustBridge.encryptMessageWithEvolution("\u0000still here", toAlice, 0).ciphertext)
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessagesForContact(bobId) }.any { !it.isSentByMe } })
    }

    @Test
    fun withPingFirstChosenAMessageIsAnnouncedAndSentOnTheContactsPong() {
        // Sets the communication mode to ping first.
        AppDriver.fromSettings(AppDriver.mainFromStart(), R.id.communicationModeRow).first.findViewById<View>(R.id.pingButton).performClick()
        type(chat(), "hello")
        // With ping first, the first thing Bob gets is a ping, not the message.
        assertEquals(OnionTransport.KIND_PING, bobTor.pollIncomingEventBlocking(10_000)!![1].toInt())
        // The message row holds the ping id that Bob's pong must name.
        val pingId = runBlocking { database.messageDao().getMessagesForContact(bobId).single().pingId }!!
        assertTrue(bobTor.sendPongToListener(alice().messagingOnion!!, bobTor.respondToPing(pingId, true)))
        // Only after the pong does the message itself go out.
        assertEquals("\u0000hello", bobGets())
    }

    @Test
    fun theDuressPasswordAlertsTheDistressContactAndWipesThePhoneOrWithWipeOffOpensTheApp() {
        // Bob is marked as the distress contact, so he gets the alert.
        runBlocking { database.contactDao().updateDistressContactStatus(bobId, true) }
        val main = AppDriver.mainFromStart()
        val duress = AppDriver.fromSettings(main, R.id.duressRow).first
        // The duress password is what unlocking with it triggers below.
        duress.findViewById<EditText>(R.id.duressPasswordInput).setText("under duress")
        // Wipe is turned off here, and on again below on the security mode screen, which shows the same setting.
        duress.findViewById<android.widget.CompoundButton>(R.id.wipePhoneSwitch).apply { assertTrue(isChecked) }.performClick()
        // Saves the duress password with wipe off.
        duress.findViewById<View>(R.id.saveButton).performClick()
        // Opens the security mode screen each time, and taps only when the switch differs from on.
        fun wipe(on: Boolean) = AppDriver.fromSettings(main, R.id.securityModeRow).first
            .findViewById<android.widget.CompoundButton>(R.id.duressWipeSwitch).let { if (it.isChecked != on) it.performClick() }
        fun alertOnDuress(): String {
            // A new launch shows the lock screen, where the duress password is typed.
            val lock = AppDriver.launch()
            lock.findViewById<EditText>(R.id.passwordInput).setText("under duress")
            lock.findViewById<View>(R.id.unlockButton).performClick()
            var alert: ByteArray? = null
            // Up to 20 s for the alert to reach Bob.
            assertTrue(AppDriver.waitFor(20_000) { alert = bobTor.pollIncomingEventBlocking(50); alert != null })
            val ciphertext = alert!!.copyOfRange(10 + 33, alert!!.size)
            // Acknowledged as Bob's app would, so Alice's phone doesn't resend it.
            bobTor.sendAckOnConnection(connection(alert!!), blobId(ciphertext), "MESSAGE_ACK", alice().encryptionPublicKey)
            // The alert's emoji comes through as UTF-8 bytes, one per char. Going to bytes with
            // ISO_8859_1 and reading them as UTF-8 gives the text back.
            return String(RustBridge.decryptMessageWithEvolution(ciphertext, toBob, 0)!!.plaintext.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
        // Waits until some activity is started, then takes it off the started list and returns its
        // class name.
        fun opened() = AppDriver.waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className != null }
            .let { shadowOf(app).nextStartedActivity.component!!.className }

        // With wipe off, the alert says the contact may be in danger.
        assertEquals("\u0000🚨 DISTRESS: This contact may be in danger.", alertOnDuress())
        assertEquals(MainActivity::class.java.name, opened())
        // Bob is still the only contact: nothing was wiped.
        assertEquals(1, runBlocking { database.contactDao().getAllContacts() }.size)

        wipe(true)
        // With wipe on, the alert names the emergency protocol.
        assertTrue(alertOnDuress().startsWith("\u0000🚨 DISTRESS: This contact has triggered their emergency protocol."))
        // The wiped app starts over at the welcome screen.
        assertEquals(WelcomeActivity::class.java.name, opened())
    }

    @Test
    fun aContactsReactionAndPinShowOnOurMessage() {
        val screen = chat()
        screen.findViewById<EditText>(R.id.messageInput).setText("lunch?")
        screen.findViewById<View>(R.id.sendButtonIcon).performClick()
        // Alice's message to Bob.
        val frame = bobTor.pollIncomingEventBlocking(10_000)!!
        // Bob's reaction and pin below name it by this blob id.
        val blob = blobId(frame.copyOfRange(10 + 33, frame.size))
        // Acknowledged so Alice's phone doesn't resend it.
        bobTor.sendAckOnConnection(ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long, blob, "MESSAGE_ACK", alice().encryptionPublicKey)

        // One type byte, then the JSON, in a String that keeps the bytes as they are.
        fun inner(type: Int, json: JSONObject) = String(byteArrayOf(type.toByte()) + json.toString().toByteArray(), Charsets.ISO_8859_1)
        // Type 0x10 is a reaction; present true adds the emoji.
        val reaction = JSONObject().put("target_message_id", blob).put("target_blob_id", blob).put("emoji", "👍").put("present", true)
        val first = RustBridge.encryptMessageWithEvolution(inner(0x10, reaction), toAlice, 0)
        bobSends(first.ciphertext)
        // Type 0x15 is a pin, Bob's second message, at counter 1.
        bobSends(RustBridge.encryptMessageWithEvolution(inner(0x15, JSONObject().put("target_message_id", blob).put("pinned", true)), first.evolvedChainKey, 1).ciphertext)

        // The pinned message is shown with a 📌 prefix, and the reaction on the line under its
        // text.
        assertTrue(AppDriver.waitFor { AppDriver.texts(screen).let { "📌 lunch?" in it && "lunch?\n👍" in it } })
    }

    /** A second confirmed contact, Carol (signing key 07 repeated). */
    private fun addCarol() = runBlocking {
        // Carol's signing key is 32 bytes of 7, which is "07" repeated in hex. No key chain is
        // stored for her, so messages to her can't be sealed unless a test adds one.
        database.contactDao().insertContact(Contact(displayName = "Carol", solanaAddress = "s", publicKeyBase64 = b64(ByteArray(32) { 7 }),
            x25519PublicKeyBase64 = b64(ByteArray(32)), friendRequestOnion = "f.onion", messagingOnion = "m.onion", friendshipStatus = "CONFIRMED"))
    }

    /** The sync requests Bob is sent, set aside by bobReceivesOps. */
    private val bobGotSyncRequests = ArrayList<JSONObject>()

    /** The group ops Bob is sent until none comes for a while; each connection is closed as his app does. */
    private fun bobReceivesOps(): List<String> {
        // Returns at the first 3 s with no frame, so it runs until Alice's phone has finished
        // sending.
        val ops = ArrayList<String>()
        while (true) {
            val frame = bobTor.pollIncomingEventBlocking(3_000) ?: return ops
            // Other traffic (a tap after a network change) is not a group op.
            if (frame[1].toInt() != OnionTransport.KIND_MESSAGE || frame[10].toInt() != 0x30) continue
            // Each group op frame's connection is closed once read. The frames skipped above are
            // not closed.
            bobTor.closeConnection(ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long)
            // The op starts after the 43-byte header.
            val payload = frame.copyOfRange(10 + 33, frame.size)
            // A members screen asks for the ops its phone lacks; that request is not an op.
            if ("\"sync_request\"" in String(payload)) bobGotSyncRequests.add(JSONObject(String(payload))) else ops.add(b64(payload))
        }
    }

    /**
     * Two lowercase hex digits per byte, 64 in all. Group ops name members and authors in this
     * form.
     */
    private val bobHex get() = bob.signingPublicKey.joinToString("") { "%02x".format(it) }
    private val aliceHex get() = alice().signingPublicKey.joinToString("") { "%02x".format(it) }

    /** Main -> New -> New group: Alice adds Bob, names it "Trip" and creates it; its id, and the ops Bob got. */
    private fun tripWithBob(): Pair<String, List<String>> {
        val main = AppDriver.mainFromStart()
        // The New button opens a dialog that offers New group.
        main.findViewById<View>(R.id.newButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.newGroupOption).performClick()
        val create = AppDriver.awaitNext(main)
        create.findViewById<View>(R.id.addMemberButton).performClick()
        // The first dialog is replaced by the member sheet, which has no New group option.
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.newGroupOption) == null })
        // The sheet's only row is Bob.
        AppDriver.laidOutRows(AppDriver.first<RecyclerView>(ShadowDialog.getLatestDialog().window!!.decorView)!!, 1)[0].performClick()
        create.findViewById<EditText>(R.id.groupNameInput).setText("Trip")
        var invited: List<String>? = null
        // Bob's side starts reading before Create is tapped, so it sees the ops as they are sent.
        Thread { invited = bobReceivesOps() }.start()
        create.findViewById<View>(R.id.createGroupButton).performClick()
        // Create opens the new group's chat, which is closed at once.
        AppDriver.awaitNext(create).finish()
        assertTrue(AppDriver.waitFor(30_000) { invited != null })
        // Two different ops reach Bob.
        assertEquals(2, invited!!.toSet().size)
        // The group id is read from the first op Bob got.
        return opOf(invited!![0]).getString("group_id") to invited!!
    }

    /** Main's groups tab -> the group -> its name -> the profile. */
    private fun groupProfileFromMain(chat: android.app.Activity = groupChatFromMain()): android.app.Activity {
        // The group name in the chat's header opens the group's profile.
        chat.findViewById<View>(R.id.groupNameText).performClick()
        return AppDriver.awaitNext(chat)
    }

    /** Main -> Groups -> the group's chat. */
    private fun groupChatFromMain(): android.app.Activity {
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.groupsTab).performClick()
        // The groups list shows the one group.
        tapFirstRow(main.findViewById(R.id.groupsRecyclerView), 1)
        return AppDriver.awaitNext(main)
    }

    /** The screen's Add members, the list [narrow]ed once loaded, the first contact picked and Done; the pick is handed back to [screen]. Returns its name. */
    private fun pickFirstContactFrom(screen: android.app.Activity, narrow: (android.app.Activity) -> Unit = {}): String {
        screen.findViewById<View>(R.id.addMembersButton).performClick()
        val picker = AppDriver.awaitNext(screen)
        // Waits for the list to load before the narrowing runs.
        AppDriver.laidOutRows(picker.findViewById(R.id.contactsList), 1)
        narrow(picker)
        // Laid out again after narrowing; the first row left is the one picked.
        val row = AppDriver.laidOutRows(picker.findViewById(R.id.contactsList), 1)[0]
        row.performClick()
        picker.findViewById<View>(R.id.doneButton).performClick()
        // The picker's result is handed to the screen by hand through receiveResult.
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The picked contact's name is read from the row that was tapped.
        return row.findViewById<TextView>(R.id.contactName).text.toString()
    }

    /** Bob gets a MemberInvite op naming him, and the open screen reports the batch. */
    private fun assertBobInvited() {
        var ops: List<String>? = null
        // The ops are read on a thread while this thread waits for the toast.
        Thread { ops = bobReceivesOps() }.start()
        assertTrue(AppDriver.waitFor(30_000) { ops != null && ShadowToast.getTextOfLatestToast() == "Invited 1 member" })
        // The first MemberInvite op names Bob's signing key in hex.
        assertEquals(bobHex, ops!!.map { opOf(it) }.first { it.getString("type") == "MemberInvite" }.getJSONObject("body").getString("pubkey"))
    }

    /** A group op as a member's phone opens it. */
    private fun opOf(signed: String) =
        JSONObject(String(Base64.decode(JSONObject(String(Base64.decode(signed, Base64.NO_WRAP))).getString("op"), Base64.NO_WRAP)))

    /**
     * opOf undoes two base64 layers: the payload is a JSON with "op" and "sig" (as bobSendsOp
     * builds it), and "op" decodes to the op's own JSON. This takes that op's body.
     */
    private fun opBody(signed: String) = opOf(signed).getJSONObject("body")

    /** A group with Bob, from the app's start to its profile and the screen its button opens. */
    private fun fromGroupProfileWithBob(button: Int): Triple<String, android.app.Activity, android.app.Activity> {
        val (groupId, _) = tripWithBob()
        val profile = groupProfileFromMain()
        // The button on the profile opens the screen that is returned third.
        profile.findViewById<View>(button).performClick()
        return Triple(groupId, profile, AppDriver.awaitNext(profile))
    }

    /** A group with Bob, from the app's start to its members, where the action at index item of Bob's menu is taken. */
    private fun bobsMemberAction(item: Int): Triple<String, android.app.Activity, android.app.Activity> {
        val (groupId, profile, members) = fromGroupProfileWithBob(R.id.membersButton)
        // Two rows, the owner's and Bob's; Bob's is the one not labelled "Owner", and tapping it
        // opens his actions dialog.
        AppDriver.laidOutRows(members.findViewById(R.id.membersList), 2).single { it.findViewById<TextView>(R.id.contactUsername).text != "Owner" }.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, item, item.toLong())
        return Triple(groupId, profile, members)
    }

    /** Bob's phone signs a group op and sends it to Alice. */
    private fun bobSendsOp(groupId: String, type: String, lamport: Int, body: JSONObject) {
        // lamport is the op's position in the group's order. The nonce is "n" followed by the
        // lamport, so each lamport a test uses gives a different nonce.
        val op = JSONObject().put("group_id", groupId).put("type", type).put("lamport", lamport).put("author", bobHex)
            .put("device", "").put("name", "bob").put("ts", 1).put("nonce", "n$lamport").put("body", body).toString().toByteArray()
        // The signature is over the op's exact bytes, made with Bob's signing key and sent
        // alongside its base64.
        val signed = JSONObject().put("op", b64(op)).put("sig", b64(RustBridge.signData(op, bob.signingKeyBytes))).toString()
        // 0x30 is the wire type for group ops, the byte bobReceivesOps checks at byte 10.
        Thread { bobTor.sendMessageBlob(alice().messagingOnion!!, signed.toByteArray(), 0x30) }.start()
    }

    @Test
    fun aGroupIsListedByItsNameWhenItArrivesAndItsChatAndTheListFollowItsRename() {
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.groupsTab).performClick()
        // The group names in the list, read from each laid-out row.
        fun names() = AppDriver.laidOutRows(main.findViewById(R.id.groupsRecyclerView), 1).map { it.findViewById<TextView>(R.id.chatName).text.toString() }
        // Bob's GroupCreate, at lamport 1, makes the group known on Alice's phone.
        bobSendsOp("g-bob", "GroupCreate", 1, JSONObject().put("name", "Bob's party").put("avatar", ""))
        assertTrue(AppDriver.waitFor { names() == listOf("Bob's party") })
        // The group's chat, open meanwhile, and the list follow the owner's rename.
        tapFirstRow(main.findViewById(R.id.groupsRecyclerView), 1)
        val chat = AppDriver.awaitNext(main)
        assertTrue(AppDriver.waitFor { chat.findViewById<TextView>(R.id.groupNameText).text == "Bob's party" })
        // A Metadata op with key "Name" carries the new name in base64, at lamport 2.
        bobSendsOp("g-bob", "Metadata", 2, JSONObject().put("key", "Name").put("value", b64("Bob's picnic".toByteArray())))
        assertTrue(AppDriver.waitFor { chat.findViewById<TextView>(R.id.groupNameText).text == "Bob's picnic" })
        // The chat is finished over Main, and Main shows again with the rename.
        coverWhile(main, chat) {}
        assertTrue(AppDriver.waitFor { names() == listOf("Bob's picnic") })
    }

    /** Bob's group "g-bob" invites Alice; from the app's start she accepts in its chat, and Bob gets her MemberAccept. */
    private fun aliceAcceptsBobsInvite(): android.app.Activity {
        val groupId = "g-bob"
        // Alice's encryption key in hex, sent as both device and x25519 in the invite.
        val aliceX25519 = alice().encryptionPublicKey.joinToString("") { "%02x".format(it) }
        bobSendsOp(groupId, "GroupCreate", 1, JSONObject().put("name", "Bob's party").put("avatar", ""))
        // The invite at lamport 2 is sent only once the group from lamport 1 is stored.
        assertTrue(AppDriver.waitFor { runBlocking { database.groupDao().getGroupById(groupId) } != null })
        bobSendsOp(groupId, "MemberInvite", 2, JSONObject().put("pubkey", aliceHex).put("device", aliceX25519).put("x25519", aliceX25519)
            .put("onion", alice().messagingOnion).put("name", "alice"))
        // Alice is listed as a member once the invite has applied.
        assertTrue(AppDriver.waitFor { runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.any { it.pubkeyHex == aliceHex } })

        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.groupsTab).performClick()
        tapFirstRow(main.findViewById(R.id.groupsRecyclerView), 1)
        val chat = AppDriver.awaitNext(main)
        val accept = chat.findViewById<View>(R.id.acceptInviteButton)
        assertTrue(AppDriver.waitFor { accept.visibility == View.VISIBLE })
        // While the invite is pending, the chat's send button stays disabled.
        assertTrue(!chat.findViewById<View>(R.id.sendButton).isEnabled)
        accept.performClick()
        var ops: List<String>? = null
        // Bob starts reading after the tap; bobReceivesOps waits up to 3 s for its first frame.
        Thread { ops = bobReceivesOps() }.start()
        assertTrue(AppDriver.waitFor(30_000) { ops != null && accept.visibility == View.GONE })
        // A single MemberAccept, authored by Alice.
        val accepted = ops!!.map { opOf(it) }.single { it.getString("type") == "MemberAccept" }
        assertEquals(aliceHex, accepted.getString("author"))
        // Once accepted, Alice may send.
        assertTrue(chat.findViewById<View>(R.id.sendButton).isEnabled)
        return chat
    }

    @Test
    fun anInviteFromAContactIsPendingUntilAcceptedTheAcceptReachesTheInviterAndTheirPermissionsAndOurRemovalApply() {
        val groupId = "g-bob"
        val chat = aliceAcceptsBobsInvite()
        // The owner's permissions switch stops members from sending.
        bobSendsOp(groupId, "Permissions", 3, JSONObject().put("can_send_messages", false))
        // The open chat follows the ops that change who may send.
        assertTrue(AppDriver.waitFor { !chat.findViewById<View>(R.id.sendButton).isEnabled })
        // A member sees the permissions as set, and can't change them.
        chat.findViewById<View>(R.id.groupNameText).performClick()
        val profile = AppDriver.awaitNext(chat)
        profile.findViewById<View>(R.id.permissionsButton).performClick()
        val send = AppDriver.awaitNext(profile).findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.sendMessagesSwitch)
        assertTrue(AppDriver.waitFor { !send.isEnabled && !send.isChecked })
        // Nor can a member invite: Carol, picked from the profile's Add members, is not invited.
        addCarol()
        pickFirstContactFrom(profile)
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Only admins can add friends" })
        assertTrue(runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.none { it.pubkeyHex == "07".repeat(32) })
        // Members may send again; then the owner removes us, and we are out on this phone too.
        bobSendsOp(groupId, "Permissions", 4, JSONObject().put("can_send_messages", true))
        assertTrue(AppDriver.waitFor { chat.findViewById<View>(R.id.sendButton).isEnabled })
        // An op that comes late with an earlier lamport takes its place in the log's order: members still may send.
        bobSendsOp(groupId, "Permissions", 2, JSONObject().put("can_send_messages", false))
        // The log keeps all three Permissions ops, at lamports 2, 3 and 4.
        assertTrue(AppDriver.waitFor { runBlocking { database.crdtOpLogDao().getOpsForGroup(groupId) }.count { it.opType == "Permissions" } == 3 })
        // Ordered by lamport, the op at 4 comes last, so sending is still allowed.
        assertTrue(runBlocking { CrdtGroupManager.getInstance(app).queryMetadata(groupId) }.effectiveAllowSend())
        // Lamport 5 removes Alice, with banned false.
        bobSendsOp(groupId, "MemberRemove", 5, JSONObject().put("pubkey", aliceHex).put("reason", "Kick").put("banned", false))
        assertTrue(AppDriver.waitFor { !chat.findViewById<View>(R.id.sendButton).isEnabled })
        // Alice's own member row is kept and marked removed.
        assertTrue(runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.single { it.pubkeyHex == aliceHex }.removed)
    }

    @Test
    fun anAdminMakesAnotherMemberAdminOnlyWithTheAddAdminsRight() {
        val groupId = "g-bob"
        val chat = aliceAcceptsBobsInvite()
        // Carol is invited at lamport 3 with her key 07 repeated.
        bobSendsOp(groupId, "MemberInvite", 3, JSONObject().put("pubkey", "07".repeat(32)).put("device", "07".repeat(32)).put("x25519", "07".repeat(32)).put("name", "carol"))
        // At lamport 4 Alice becomes Admin without the add_admins right.
        bobSendsOp(groupId, "RoleSet", 4, JSONObject().put("pubkey", aliceHex).put("role", "Admin").put("rights", JSONObject().put("add_admins", false)))
        // Three members: Bob, Alice and the pending Carol.
        assertTrue(AppDriver.waitFor { runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.let { m -> m.size == 3 && m.single { it.pubkeyHex == aliceHex }.role == "Admin" } })
        val profile = groupProfileFromMain(chat)
        /** Members -> Carol (pending) -> Make admin: the rights editor opens, or null when the promotion is refused. */
        fun makeCarolAdmin(): android.app.Activity? {
            profile.findViewById<View>(R.id.membersButton).performClick()
            val members = AppDriver.awaitNext(profile)
            // Carol's row is the one labelled Pending; item 2 of her menu is Make admin.
            AppDriver.laidOutRows(members.findViewById(R.id.membersList), 3).single { it.findViewById<TextView>(R.id.contactUsername).text == "Pending" }.performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2)
            // Waits 5 s for a started activity. If none starts, the promotion was refused and the
            // members screen is closed.
            return if (AppDriver.waitFor(5_000) { shadowOf(app).peekNextStartedActivity() != null }) AppDriver.awaitNext(members) else null.also { members.finish() }
        }
        /** The profile's Admins screen, which offers Add admin only to whoever may promote. */
        fun admins(): android.app.Activity {
            profile.findViewById<View>(R.id.adminsButton).performClick()
            return AppDriver.awaitNext(profile)
        }
        assertEquals(null, makeCarolAdmin())
        assertEquals("Only owners and admins with 'Add Admins' right can promote", ShadowToast.getTextOfLatestToast())
        val listed = admins()
        // Two admins are listed: the owner and Alice.
        assertTrue(AppDriver.waitFor { listed.findViewById<RecyclerView>(R.id.adminsList).adapter?.itemCount == 2 })
        // Without add_admins, the Admins screen hides Add admin.
        assertEquals(View.GONE, listed.findViewById<View>(R.id.addAdminButton).visibility)
        listed.finish()
        // At lamport 5 Alice's role is set again, now with add_admins, which replaces the op at 4.
        bobSendsOp(groupId, "RoleSet", 5, JSONObject().put("pubkey", aliceHex).put("role", "Admin").put("rights", JSONObject().put("add_admins", true)))
        // Waits until Alice's member row has the new right.
        assertTrue(AppDriver.waitFor { runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.single { it.pubkeyHex == aliceHex }.adminRights?.canAddAdmins == true })
        assertTrue(makeCarolAdmin() is com.veldato.EditAdminRightsActivity)
        val granted = admins()
        assertTrue(AppDriver.waitFor { granted.findViewById<View>(R.id.addAdminButton).visibility == View.VISIBLE })
    }

    @Test
    fun aCellAddedFromAChatRowStartsWithThatContactAndCreatingItWithAnIconInvitesThem() {
        // Bob's message gives Main's chats list a row for him.
        bobSends(RustBridge.encryptMessageWithEvolution("\u0000hi alice", toAlice, 0).ciphertext)
        val main = AppDriver.mainFromStart()
        val chats = main.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        AppDriver.laidOutRows(chats, 1)[0].findViewById<View>(R.id.chatActionButton).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // The menu item with id 0 on Bob's row starts a new group.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(0))
        val create = AppDriver.follow(main)
        val label = create.findViewById<TextView>(R.id.membersLabel)
        // The create screen starts with Bob picked.
        assertTrue(AppDriver.waitFor { label.text == "1 selected" && "Bob" in AppDriver.texts(create) })
        // A tap on a picked member takes them off and Clear takes everyone off; the + sheet adds them back.
        fun addBack() {
            create.findViewById<View>(R.id.addMemberButton).performClick()
            assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            AppDriver.laidOutRows(AppDriver.first<RecyclerView>(ShadowDialog.getLatestDialog().window!!.decorView)!!, 1)[0].performClick()
            assertTrue(AppDriver.waitFor { label.text == "1 selected" })
        }
        // Tapping a picked member takes them off.
        AppDriver.laidOutRows(create.findViewById(R.id.membersList), 1)[0].performClick()
        assertEquals("0 selected", label.text)
        addBack()
        // Clear takes everyone off.
        create.findViewById<View>(R.id.removeMembersButton).performClick()
        assertEquals("0 selected", label.text)
        addBack()

        create.findViewById<EditText>(R.id.groupNameInput).setText("Cell")
        // An icon picked before Create becomes the group's, scaled for the op log.
        create.findViewById<View>(R.id.groupAvatarView).performClick()
        // A 10×10 green PNG written to a file the picker result can point at.
        val icon = File(app.cacheDir, "icon.png").apply { writeBytes(png(10, 10) { android.graphics.Color.GREEN }) }
        // The picked image is handed back to the create screen as an activity result.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(icon)))
        create.findViewById<View>(R.id.createGroupButton).performClick()
        var ops: List<String>? = null
        Thread { ops = bobReceivesOps() }.start()
        assertTrue(AppDriver.waitFor(30_000) { ops != null })
        // distinct drops repeated copies of the same op; exactly one invite remains.
        val invite = ops!!.distinct().map { opOf(it) }.single { it.getString("type") == "MemberInvite" }
        assertEquals(bobHex, invite.getJSONObject("body").getString("pubkey"))
        val cell = runBlocking { database.groupDao().getGroupById(invite.getString("group_id")) }!!
        assertEquals("Cell", cell.name)
        // The 10-pixel icon is stored 128 pixels wide.
        assertEquals(128, Base64.decode(cell.groupIcon, Base64.NO_WRAP).let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
    }

    @Test
    fun aGroupMutedAndPinnedFromItsRowShowsSoAndOnTheChatsTabAndLeavingItTellsTheMembersAndTakesItOffTheList() {
        tripWithBob()
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.groupsTab).performClick()
        val groups = main.findViewById<RecyclerView>(R.id.groupsRecyclerView)
        fun menu(item: Int) {
            // Each row's action button opens a popup; items 0, 1 and 2 are mute, pin and leave, as
            // the checks below show.
            AppDriver.laidOutRows(groups, 1)[0].findViewById<View>(R.id.chatActionButton).performClick()
            val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        menu(0)
        // A muted group shows "muted" where its time would be.
        assertTrue(AppDriver.waitFor { AppDriver.laidOutRows(groups, 1)[0].findViewById<TextView>(R.id.chatTime).text == "muted" })
        menu(1)
        // A pinned group's name gets a 📌 prefix.
        assertTrue(AppDriver.waitFor { AppDriver.laidOutRows(groups, 1)[0].findViewById<TextView>(R.id.chatName).text == "📌 Trip" })
        // A pinned group is listed among the chats too, and opens its group chat.
        main.findViewById<View>(R.id.messagesTab).performClick()
        // The pinned group is the one row on the chats tab.
        tapFirstRow(main.findViewById(R.id.messagesRecyclerView), 1)
        // Tapping it opens the group chat, which is closed at once.
        AppDriver.awaitNext(main).apply { assertTrue(this is GroupChatActivity) }.finish()
        // Its row there offers Unpin alone (a long press offers no Delete), which takes it off the chats.
        val chats = main.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        // The latest dialog before the long press.
        val shown = ShadowDialog.getLatestDialog()
        AppDriver.laidOutRows(chats, 1)[0].performLongClick()
        // The same dialog object is still the latest, so the long press opened none.
        assertTrue(shown === ShadowDialog.getLatestDialog())
        AppDriver.laidOutRows(chats, 1)[0].findViewById<View>(R.id.chatActionButton).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Unpin"), (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() })
        // Unpin takes the group off the chats list.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        assertTrue(AppDriver.waitFor { chats.adapter?.itemCount == 0 })
        main.findViewById<View>(R.id.groupsTab).performClick()
        menu(2)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        var ops: List<String>? = null
        Thread { ops = bobReceivesOps() }.start()
        // Waits for Bob's ops and for the groups list to empty.
        assertTrue(AppDriver.waitFor(30_000) { ops != null && groups.adapter?.itemCount == 0 })
        val leave = ops!!.map { opOf(it) }.single { it.getString("type") == "MemberRemove" }.getJSONObject("body")
        // The leave goes out as a MemberRemove naming Alice, with reason Leave.
        assertEquals("Leave" to alice().signingPublicKey.joinToString("") { "%02x".format(it) }, leave.getString("reason") to leave.getString("pubkey"))
    }

    @Test
    fun deletingTheGroupFromItsProfileTellsTheMembersAndTakesItOffMainsList() {
        tripWithBob()
        val profile = groupProfileFromMain()
        // press taps the delete button.
        AppDriver.press(profile.findViewById(R.id.deleteGroupButton))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        var ops: List<String>? = null
        Thread { ops = bobReceivesOps() }.start()
        // Bob gets the ops, and the profile closes.
        assertTrue(AppDriver.waitFor(30_000) { ops != null && profile.isFinishing })
        // Deleting sends the members the same MemberRemove with reason Leave.
        assertEquals("Leave", ops!!.map { opOf(it) }.single { it.getString("type") == "MemberRemove" }.getJSONObject("body").getString("reason"))
        // The profile leads back to Main.
        val main = AppDriver.follow(profile)
        main.findViewById<View>(R.id.groupsTab).performClick()
        assertTrue(AppDriver.waitFor { main.findViewById<RecyclerView>(R.id.groupsRecyclerView).adapter?.itemCount == 0 })
    }

    @Test
    fun theOwnersPermissionSwitchGoesToTheMembers() {
        val permissions = fromGroupProfileWithBob(R.id.permissionsButton).third
        val send = permissions.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.sendMessagesSwitch)
        // Sending is on by default.
        assertTrue(AppDriver.waitFor { send.isChecked })
        // The owner turns sending off.
        send.performClick()
        var ops: List<String>? = null
        Thread { ops = bobReceivesOps() }.start()
        assertTrue(AppDriver.waitFor(30_000) { ops != null })
        val body = ops!!.map { opOf(it) }.single { it.getString("type") == "Permissions" }.getJSONObject("body")
        // A Permissions op with can_send_messages false reaches Bob.
        assertEquals(false, body.getBoolean("can_send_messages"))
    }

    @Test
    fun contactsAddedFromTheGroupChatAreInvitedUnlessTheGroupWouldPassTwentyMembers() {
        runBlocking {
            // 19 more contacts plus Bob: 20 contacts in the add dialog.
            for (i in 1..19) database.contactDao().insertContact(
                Contact(displayName = "c$i", solanaAddress = "s$i", publicKeyBase64 = b64(ByteArray(32) { i.toByte() }), x25519PublicKeyBase64 = b64(ByteArray(32)),
                    friendRequestOnion = "f$i.onion", messagingOnion = "m$i.onion", friendshipStatus = "CONFIRMED")
            )
        }
        // On a thread, since createGroup is suspending work kept off the test thread.
        Thread { runBlocking { CrdtGroupManager.getInstance(app).createGroup("Trip", null) } }.start()
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.groupsTab).performClick()
        tapFirstRow(main.findViewById(R.id.groupsRecyclerView), 1)
        val chat = AppDriver.awaitNext(main)
        fun addContacts(names: (String) -> Boolean) {
            // The latest dialog before the tap, so the wait can tell the new one from it.
            val before = ShadowDialog.getLatestDialog()
            chat.findViewById<View>(R.id.plusButton).performClick()
            // Waits for a new dialog listing all 20 contacts.
            assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog().let { it !== before && (it as? androidx.appcompat.app.AlertDialog)?.listView?.adapter?.count == 20 } })
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            val items = dialog.listView.adapter
            (0 until items.count).filter { names(items.getItem(it).toString()) }.forEach { dialog.listView.performItemClick(null, it, it.toLong()) }
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // With us, 20 more would make 21.
        addContacts { true }
        // Alice plus 20 contacts would be 21, over the limit of 20, so nobody is invited.
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Groups are limited to 20 members" })
        // Alice and Bob make 2, within the limit.
        addContacts { it == "Bob" }
        var ops: List<String>? = null
        Thread { ops = bobReceivesOps() }.start()
        // Waits for Bob's ops and the "Invited: Bob" toast.
        assertTrue(AppDriver.waitFor(30_000) { ops != null && ShadowToast.getTextOfLatestToast() == "Invited: Bob" })
        assertEquals(bobHex, ops!!.map { opOf(it) }.first { it.getString("type") == "MemberInvite" }.getJSONObject("body").getString("pubkey"))
    }

    @Test
    fun aMemberMadeAdminWithRightsGetsThePromotionIsListedAmongTheAdminsTheirAdminOpsApplyAndAConfirmedDemotionReachesThem() {
        val (groupId, profile, members) = bobsMemberAction(2)
        val rights = AppDriver.awaitNext(members)
        // Grants only the remove-members right before saving.
        rights.findViewById<android.widget.CheckBox>(R.id.canRemoveMembers).isChecked = true
        rights.findViewById<View>(R.id.saveButton).performClick()
        // Bob's phone takes the ops while Alice's screen goes on (the save resumes on the main thread between sends).
        var ops: List<String>? = null
        Thread { ops = bobReceivesOps() }.start()
        // Waits for Bob's ops and for the editor to finish.
        assertTrue(AppDriver.waitFor(30_000) { ops != null && rights.isFinishing })
        val promote = ops!!.map { opOf(it) }.single { it.getString("type") == "RoleSet" }.getJSONObject("body")
        assertEquals(bobHex to "Admin", promote.getString("pubkey") to promote.getString("role"))
        // remove_members is true and add_admins false, as set.
        assertEquals(true to false, promote.getJSONObject("rights").getBoolean("remove_members") to promote.getJSONObject("rights").getBoolean("add_admins"))

        // Once Bob has accepted, the profile's admins list shows the owner first, then Bob with who promoted him.
        fun bobMember() = runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.single { it.pubkeyHex == bobHex }
        // Bob's acceptance at lamport 50 names the op that invited him.
        bobSendsOp(groupId, "MemberAccept", 50, JSONObject().put("parent", bobMember().invitedByOpId))
        assertTrue(AppDriver.waitFor { bobMember().accepted })
        // Back from the rights editor, the members screen lists Bob as an admin, and back from there the profile counts him.
        showAgain(members)
        assertTrue(AppDriver.waitFor { "Admin" in AppDriver.texts(members) })
        showAgain(profile)
        // Two members once Bob has accepted; a pending member is not counted.
        assertTrue(AppDriver.waitFor { "2 members" in AppDriver.texts(profile) })
        profile.findViewById<View>(R.id.adminsButton).performClick()
        val adminsScreen = AppDriver.awaitNext(profile)
        // Two rows: the owner's and Bob's.
        val rows = AppDriver.laidOutRows(adminsScreen.findViewById(R.id.adminsList), 2)
        val admins = rows.map { row -> listOf(R.id.nameText, R.id.subtitleText, R.id.roleText).map { row.findViewById<TextView>(it).text.toString() } }
        // The owner, "group creator", comes first, then Bob "promoted by alice".
        assertEquals(listOf(listOf("alice", "group creator", "owner"), listOf("Bob", "promoted by alice", "admin")), admins)
        // The owner's row opens nothing; an admin's opens their rights.
        rows[0].performClick()
        // Nothing was started for the owner's row.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        rows[1].performClick()
        // The admin's row starts the rights editor; the intent is kept to open it again below.
        val rightsIntent = shadowOf(app).nextStartedActivity
        assertEquals(EditAdminRightsActivity::class.java.name, rightsIntent.component!!.className)

        // As an admin now, Bob's permissions change applies on Alice's phone.
        bobSendsOp(groupId, "Permissions", 100, JSONObject().put("can_send_messages", false))
        // Applied on Alice's phone: allowSend is false.
        assertTrue(AppDriver.waitFor { runBlocking { CrdtGroupManager.getInstance(app).queryMetadata(groupId) }.allowSend == false })

        // Removed as admin once the owner confirms, Bob is told.
        val editor = AppDriver.open(rightsIntent)
        assertTrue(AppDriver.waitFor { editor.findViewById<android.widget.CheckBox>(R.id.canRemoveMembers).isChecked })
        // Only the right granted at promotion is set.
        assertEquals(false, editor.findViewById<android.widget.CheckBox>(R.id.canAddMembers).isChecked)
        AppDriver.press(editor.findViewById(R.id.demoteButton))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var demoted: List<String>? = null
        Thread { demoted = bobReceivesOps() }.start()
        assertTrue(AppDriver.waitFor(30_000) { demoted != null && editor.isFinishing })
        // A RoleSet op setting Bob back to Member reaches him.
        assertEquals(bobHex, demoted!!.map { opOf(it) }.single { it.getString("type") == "RoleSet" && it.getJSONObject("body").getString("role") == "Member" }.getJSONObject("body").getString("pubkey"))
    }

    @Test
    fun addAdminOffersTheMembersWhoAreNotAdminsByTheirContactNameAndHandsThePickToTheRightsEditor() {
        val (groupId, _, admins) = fromGroupProfileWithBob(R.id.adminsButton)
        fun bobMember() = runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.single { it.pubkeyHex == bobHex }
        // Bob's acceptance at lamport 50 names the op that invited him.
        bobSendsOp(groupId, "MemberAccept", 50, JSONObject().put("parent", bobMember().invitedByOpId))
        assertTrue(AppDriver.waitFor { bobMember().accepted })
        // Not an admin yet, Bob may not change who may send: his op is kept in the log but not applied.
        bobSendsOp(groupId, "Permissions", 60, JSONObject().put("can_send_messages", false))
        // Waits until the op is in the log before checking that it had no effect.
        assertTrue(AppDriver.waitFor { runBlocking { database.crdtOpLogDao().getOpsForGroup(groupId) }.any { it.opType == "Permissions" } })
        assertEquals(true, runBlocking { CrdtGroupManager.getInstance(app).queryMetadata(groupId) }.effectiveAllowSend())
        admins.findViewById<View>(R.id.addAdminButton).performClick()
        val picker = AppDriver.awaitNext(admins)
        // Bob is the only candidate: the owner is already an admin.
        val row = AppDriver.laidOutRows(picker.findViewById(R.id.candidateList), 1).single()
        assertEquals("Bob", row.findViewById<TextView>(R.id.nameText).text.toString())
        // Selecting Bob opens the rights editor.
        row.findViewById<View>(R.id.selectButton).performClick()
        val rights = AppDriver.awaitNext(picker)
        // The editor is given Bob's key in hex and his contact name.
        assertEquals(bobHex to "Bob", rights.intent.getStringExtra("member_pubkey_hex") to rights.intent.getStringExtra("member_display_name"))
    }

    @Test
    fun theGroupsNameAndIconAreChangedFromItsProfileAndReachTheMembers() {
        val (groupId, _) = tripWithBob()
        val chat = groupChatFromMain()
        val profile = groupProfileFromMain(chat)
        // The group's name as its log holds it, and its members who accepted: the owner until Bob accepts.
        assertTrue(AppDriver.waitFor {
            // The profile counts only members who accepted, so "1 members" until Bob accepts.
            AppDriver.texts(profile).containsAll(listOf("Trip", "1 members"))
        })

        profile.findViewById<View>(R.id.groupAvatarView).performClick()
        // The avatar opens a sheet with Change name and Change icon.
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Change name")
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The rename dialog's text field.
        AppDriver.first<EditText>(dialog.window!!.decorView)!!.setText("Ski trip")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the rename's queued work before reading Bob's ops.
        AppDriver.idle()
        // The only op Bob gets is the rename.
        val renamed = opBody(bobReceivesOps().single())
        // A Metadata op: key "Name", value the name in base64.
        assertEquals("Name" to "Ski trip", renamed.getString("key") to String(Base64.decode(renamed.getString("value"), Base64.NO_WRAP)))
        // The stored group name follows.
        assertEquals("Ski trip", runBlocking { database.groupDao().getGroupById(groupId)!!.name })

        // A 300×300 opaque green PNG.
        val icon = File(app.cacheDir, "icon.png").apply { writeBytes(png(300, 300) { 0xFF2E7D32.toInt() }) }
        profile.findViewById<View>(R.id.groupAvatarView).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Change icon")
        // The picked image is handed back to the profile as an activity result.
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(icon)))
        AppDriver.idle()
        // The only op is the new icon.
        val avatar = opBody(bobReceivesOps().single())
        assertEquals("Avatar", avatar.getString("key"))
        // The op's value is what the group row stores as its icon.
        assertEquals(avatar.getString("value"), runBlocking { database.groupDao().getGroupById(groupId)!!.groupIcon })
        // The icon now stands in the avatar's place, and a tap on it opens the same sheet.
        assertTrue(AppDriver.waitFor { profile.findViewById<View>(R.id.groupAvatarView).visibility == View.GONE })
        profile.findViewById<View>(R.id.groupIconImage).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The icon opens the same sheet as the avatar did.
        assertTrue(sheet.isShowing && "Change icon" in AppDriver.texts(sheet.window!!.decorView))
        sheet.dismiss()
        // Back in the group's chat, its header shows the new name and the icon.
        showAgain(chat)
        // Reads AvatarView's private "photo" field by reflection. A value there means the header
        // draws the icon instead of an initial.
        val photo = com.veldato.views.AvatarView::class.java.getDeclaredField("photo").apply { isAccessible = true }
        // Waits for the new name and the icon in the resumed chat.
        assertTrue(AppDriver.waitFor { "Ski trip" in AppDriver.texts(chat) && photo.get(chat.findViewById(R.id.groupAvatar)) != null })
    }

    @Test
    fun theMembersListTheOwnerFirstAndRemoveBesideAMemberTakesThemOutWithoutABan() {
        val (groupId, _, members) = fromGroupProfileWithBob(R.id.membersButton)
        // The search keeps the members whose name holds the text, in any case.
        AppDriver.laidOutRows(members.findViewById(R.id.membersList), 2)
        val search = members.findViewById<EditText>(R.id.searchInput)
        // "BO" keeps Bob's row in any letter case; his label is "Pending", since he hasn't
        // accepted.
        search.setText("BO")
        assertEquals(listOf("Pending"), AppDriver.laidOutRows(members.findViewById(R.id.membersList), 1).map { it.findViewById<TextView>(R.id.contactUsername).text.toString() })
        search.setText("")
        val rows = AppDriver.laidOutRows(members.findViewById(R.id.membersList), 2)
        // The owner comes first.
        assertEquals(listOf("Owner", "Pending"), rows.map { it.findViewById<TextView>(R.id.contactUsername).text.toString() })
        // The owner's row has no remove button.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.memberRemoveButton).visibility)
        rows[1].findViewById<View>(R.id.memberRemoveButton).performClick()
        // The first op Bob gets is the removal.
        val removed = opBody(bobReceivesOps().first())
        // The removal names Bob and does not ban him.
        assertEquals(bobHex to false, removed.getString("pubkey") to removed.getBoolean("banned"))
        // Only the owner is left in the list.
        assertTrue(AppDriver.waitFor { members.findViewById<RecyclerView>(R.id.membersList).adapter?.itemCount == 1 })
        // Opening the members asked Bob for the ops this phone lacks, naming those it has.
        val known = runBlocking { database.crdtOpLogDao().getOpsForGroup(groupId) }.map { it.opId }
        // The one sync request for this group, and the op ids it names as heads.
        val heads = bobGotSyncRequests.single { it.getString("sync_request") == groupId }.getJSONArray("heads").let { h -> (0 until h.length()).map { h.getString(it) } }
        // Every head named is an op that Alice's log holds.
        assertTrue(heads.isNotEmpty() && known.containsAll(heads))
    }

    @Test
    fun aContactPickedFromTheMembersScreenIsInvitedAndListed() {
        // On a thread, since createGroup is suspending work kept off the test thread.
        Thread { runBlocking { CrdtGroupManager.getInstance(app).createGroup("Trip", null) } }.start()
        val profile = groupProfileFromMain()
        profile.findViewById<View>(R.id.membersButton).performClick()
        val members = AppDriver.awaitNext(profile)
        // Waits for the owner's row before Add members is tapped.
        AppDriver.laidOutRows(members.findViewById(R.id.membersList), 1)
        // Bob is the only contact, so he is picked first.
        assertEquals("Bob", pickFirstContactFrom(members))
        assertBobInvited()
        // Two rows: the owner and Bob.
        assertEquals(2, AppDriver.laidOutRows(members.findViewById(R.id.membersList), 2).size)

        // The next batch is reported too.
        addCarol()
        // The toast count before this batch, so the first batch's "Invited 1 member" can't pass
        // the wait below.
        val reported = ShadowToast.shownToastCount()
        pickFirstContactFrom(members)
        assertTrue(AppDriver.waitFor(30_000) { ShadowToast.shownToastCount() > reported && ShadowToast.getTextOfLatestToast() == "Invited 1 member" })
    }

    @Test
    fun aContactSearchedByNicknameAndPickedOnTheProfileOfAGroupWeOwnIsInvited() {
        Thread { runBlocking { CrdtGroupManager.getInstance(app).createGroup("Trip", null) } }.start()
        // Bob's nickname is set to Robert.
        runBlocking { database.contactDao().updateContact(database.contactDao().getContactById(bobId)!!.copy(nickname = "Robert")) }
        val profile = groupProfileFromMain()
        // The picker's search matches a contact's nickname too, in any case.
        pickFirstContactFrom(profile) { picker ->
            picker.findViewById<EditText>(R.id.searchInput).setText("zz")
            // "zz" matches no name or nickname.
            assertTrue(AppDriver.waitFor { picker.findViewById<RecyclerView>(R.id.contactsList).adapter!!.itemCount == 0 })
            // "ROB" is in "Robert" but not in "Bob", so Bob is matched by his nickname.
            picker.findViewById<EditText>(R.id.searchInput).setText("ROB")
        }
        assertBobInvited()
    }

    @Test
    fun aMemberMutedFromTheirActionsIsShownMutedAndTheGroupIsTold() {
        val members = bobsMemberAction(3).third
        // The first op Bob gets announces the mute.
        val notice = opOf(bobReceivesOps().first())
        // A System op whose text tells who muted whom.
        assertEquals("System" to "alice muted Bob", notice.getString("type") to notice.getJSONObject("body").getString("text"))
        assertTrue(AppDriver.waitFor {
            // The muted member's label gets " · muted".
            AppDriver.laidOutRows(members.findViewById(R.id.membersList), 2).any { it.findViewById<TextView>(R.id.contactUsername).text == "Pending · muted" }
        })
    }

    @Test
    fun aMemberWhoHasNotAcceptedIsInvitedAgainFromTheirActions() {
        var ops: List<String>? = null
        bobsMemberAction(4)
        Thread { ops = bobReceivesOps() }.start()
        // Waits for both the toast and Bob's ops.
        assertTrue(AppDriver.waitFor(30_000) { ShadowToast.getTextOfLatestToast() == "Reinvite sent to Bob" && ops != null })
        // The reinvite goes out as another MemberInvite naming Bob.
        assertEquals(bobHex, ops!!.map { opOf(it) }.first { it.getString("type") == "MemberInvite" }.getJSONObject("body").getString("pubkey"))
    }

    @Test
    fun aBannedMemberIsToldTheyAreOutIsListedAsBannedAndCanBeUnbanned() {
        val (groupId, profile, members) = bobsMemberAction(1)
        val list = members.findViewById<RecyclerView>(R.id.membersList)
        // Runs the ban's queued work before reading Bob's ops.
        AppDriver.idle()
        val removed = opBody(bobReceivesOps().first())
        // This removal names Bob and bans him.
        assertEquals(bobHex to true, removed.getString("pubkey") to removed.getBoolean("banned"))
        // Only the owner is left in the members list.
        assertTrue(AppDriver.waitFor { list.adapter?.itemCount == 1 })

        // press taps the profile's Banned button, which lists banned members.
        AppDriver.press(profile.findViewById(R.id.bannedButton))
        val banned = AppDriver.awaitNext(profile)
        val bannedList = banned.findViewById<RecyclerView>(R.id.bannedList)
        AppDriver.laidOutRows(bannedList, 1)[0].findViewById<View>(R.id.unbanButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.waitFor { runBlocking { CrdtGroupManager.getInstance(app).queryMembers(groupId) }.none { it.pubkeyHex == bobHex && it.banned } })
        // The banned list is empty once he is unbanned.
        assertTrue(AppDriver.waitFor { bannedList.adapter?.itemCount == 0 })
    }

    @Test
    fun aGroupMemberIsSentTheLogOnRequestTheirMessageShowsInTheOpenGroupChatAndOursReachesThem() {
        val (groupId, invited) = tripWithBob()

        // A sync request with no heads: Bob claims to hold no op, so Alice's phone sends the whole
        // log.
        val request = JSONObject().put("sync_request", groupId).put("heads", org.json.JSONArray()).put("from", bobHex).toString()
        Thread { bobTor.sendMessageBlob(alice().messagingOnion!!, request.toByteArray(), 0x30) }.start()
        // The log Bob gets is the same set of ops as the invite brought.
        assertEquals(invited.toSet(), bobReceivesOps().toSet())

        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.groupsTab).performClick()
        tapFirstRow(main.findViewById(R.id.groupsRecyclerView), 1)
        val screen = AppDriver.awaitNext(main)
        // Bob's Message op at lamport 10.
        bobSendsOp(groupId, "Message", 10, JSONObject().put("text", "hello group"))
        // Shown in the open chat.
        assertTrue(AppDriver.waitFor { AppDriver.texts(screen).any { "hello group" in it } })
        // Shown in the open chat, it is read: the group counts no unread message.
        assertTrue(AppDriver.waitFor { runBlocking { database.groupDao().getGroupById(groupId) }!!.unreadCount == 0 })
        // Ours shows in the chat and goes to Bob as a signed Message op.
        screen.findViewById<EditText>(R.id.messageInput).setText("hi bob")
        // press taps send.
        AppDriver.press(screen.findViewById(R.id.sendButton))
        assertTrue(AppDriver.waitFor { AppDriver.texts(screen).any { "hi bob" in it } })
        // Alice's message goes out as a Message op signed by her phone.
        assertEquals("hi bob", bobReceivesOps().map { opOf(it) }.single { it.getString("type") == "Message" }.getJSONObject("body").getString("text"))
        // Covered by its profile the chat is stopped; what comes meanwhile is there when the profile is left.
        coverWhile(screen, groupProfileFromMain(screen)) {
            // Lamport 11, after the message at 10.
            bobSendsOp(groupId, "Message", 11, JSONObject().put("text", "still there?"))
            assertTrue(AppDriver.waitFor { AppDriver.texts(screen).any { "still there?" in it } })
        }
        // Read once the chat shows again: no unread count.
        assertTrue(AppDriver.waitFor { runBlocking { database.groupDao().getGroupById(groupId) }!!.unreadCount == 0 })
    }

    @Test
    fun theMessageActionsRunFromTheViews() {
        val screen = AppDriver.chatFromMain()
        assertTrue(screen is ChatActivity)
        // Only spaces: nothing is stored or sent.
        type(screen, "   ")
        AppDriver.idle()
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(bobId).isEmpty() })
        type(screen, "lunch?")
        assertEquals("\u0000lunch?", bobGets())
        // The blob id Bob's phone knows "lunch?" by.
        val lunch = bobLastBlob

        val swiped = row(screen, "lunch?")
        val t = android.os.SystemClock.uptimeMillis()
        // Down, move and up, 20 ms apart, at x 10, 210 and 410: a 400-pixel drag to the right
        // starts a reply.
        for ((i, action) in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP).withIndex()) {
            swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20L * i, action, 10f + 200f * i, 50f, 0))
        }
        // The reply bar names the author "You" and quotes the text.
        assertEquals("You: lunch?", screen.findViewById<TextView>(R.id.replyName).text.toString() + ": " + screen.findViewById<TextView>(R.id.replyText).text)
        type(screen, "at noon")
        // substring(1) drops the type byte before the JSON.
        val reply = JSONObject(bobGets().substring(1))
        // The reply carries its text, the quoted text and the quoted message's blob id.
        assertEquals(listOf("at noon", "lunch?", lunch), listOf(reply.getString("text"), reply.getString("reply_to_text"), reply.optString("reply_to_blob_id")))
        // Each reply shows the message it answers: ours, and Bob's, which names it by the id his phone knows it by.
        bobSends(sealed("\u0011" + JSONObject().put("text", "sure").put("reply_to_message_id", lunch).put("reply_to_blob_id", lunch)))
        // Both replies quote "lunch?" as Alice's own.
        assertEquals(listOf("You: lunch?", "You: lunch?"), listOf("at noon", "sure").map { row(screen, it).findViewById<TextView>(R.id.replyPreview).text.toString() })

        // The popup's Edit opens a dialog with the message's text.
        action(screen, "lunch?", "Edit")
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        AppDriver.first<EditText>(dialog.window!!.decorView)!!.setText("dinner?")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        // Type 0x12; new_text carries the edit.
        assertEquals("dinner?", JSONObject(bobGets().also { assertEquals(0x12, it[0].code) }.substring(1)).getString("new_text"))
        // Waits until the row shows the edited text.
        row(screen, "dinner?")

        action(screen, "dinner?", "Pin")
        // Type 0x15; pinned is true.
        assertTrue(JSONObject(bobGets().also { assertEquals(0x15, it[0].code) }.substring(1)).getBoolean("pinned"))
        action(screen, "dinner?", "👍")
        // Type 0x10; the emoji picked from the popup.
        assertEquals("👍", JSONObject(bobGets().also { assertEquals(0x10, it[0].code) }.substring(1)).getString("emoji"))
        // rows() lays the list out again on each check, so rebound rows are read.
        assertTrue(AppDriver.waitFor { rows(screen); AppDriver.texts(screen).let { "📌 dinner?" in it && "dinner?\n👍" in it } })
        action(screen, "dinner?", "Unpin")
        // Unpin sends the same type with pinned false.
        assertTrue(!JSONObject(bobGets().substring(1)).getBoolean("pinned"))

        action(screen, "dinner?", "Copy")
        // Copy puts the message's text on the clipboard.
        assertEquals("dinner?", AppDriver.copied())
        // Forward offers the other contacts, and the one picked is sent the text.
        addCarol()
        val carol = runBlocking { database.contactDao().getAllContacts().single { it.displayName == "Carol" } }
        // A key chain for Carol, so a forward to her can be sealed.
        runBlocking { database.contactKeyChainDao().insertKeyChain(ContactKeyChain(contactId = carol.id, rootKeyBase64 = b64(ByteArray(32)), sendChainKeyBase64 = b64(ByteArray(32) { 1 }), receiveChainKeyBase64 = b64(ByteArray(32) { 2 }))) }
        action(screen, "dinner?", "Forward")
        // Forward lists the other contacts: Carol alone.
        assertTrue(AppDriver.waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.listView?.adapter?.count == 1 })
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        // Carol has a stored message that Alice's phone decrypts to the forwarded text.
        assertTrue(AppDriver.waitFor { runBlocking { database.messageDao().getMessagesForContact(carol.id) }.any { alice().decryptMessageContent(it.encryptedContent) == "dinner?" } })

        action(screen, "dinner?", "Delete")
        // Type 0x14 marks the delete sent to Bob.
        assertEquals(0x14, bobGets()[0].code)
        // Deleted in Alice's chat too.
        assertTrue(AppDriver.waitFor { rows(screen); AppDriver.texts(screen).none { it.startsWith("dinner?") } })
    }

    private fun menu(screen: android.app.Activity, item: Int) {
        screen.findViewById<View>(R.id.chatMenuButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, item, item.toLong())
        AppDriver.idle()
    }

    @Test
    fun selectedMessagesAndThenTheWholeChatWithItsFilesAreDeleted() {
        val screen = chat()
        var chainKey = toAlice
        var counter = 0L
        // Bob's chain kept for this test alone, starting at toAlice and counter 0.
        fun sealed(plain: ByteArray) = RustBridge.encryptMessageWithEvolution(String(plain, Charsets.ISO_8859_1), chainKey, counter++).also { chainKey = it.evolvedChainKey }.ciphertext
        bobSends(sealed("\u0000one".toByteArray()))
        bobSends(sealed("\u0000two".toByteArray()))
        // Type 0x01 marks a voice message. The four bytes after it hold the clip's length in
        // seconds, as the rows show elsewhere (2 reads 0:02). Then come the audio bytes.
        bobSends(sealed(byteArrayOf(0x01, 0, 0, 0, 2) + ByteArray(400) { it.toByte() }))
        // Type 0x02 with a 4×4 red PNG is a photo.
        bobSends(sealed(byteArrayOf(0x02) + png(4, 4) { android.graphics.Color.RED }))
        row(screen, "Voice message")
        row(screen, "Photo")

        // Menu item 0 puts the chat in selection mode, where a tap selects a row.
        menu(screen, 0)
        row(screen, "one").performClick()
        row(screen, "two").performClick()
        screen.findViewById<View>(R.id.deleteSelectedButton).performClick()
        // The texts go; the voice message stays.
        assertTrue(AppDriver.waitFor { AppDriver.texts(screen).let { "one" !in it && "two" !in it && it.any { t -> t.startsWith("Voice message") } } })

        val kept = runBlocking { database.messageDao().getMessagesForContact(bobId) }
        // The voice and photo rows point at files that exist before the chat is deleted.
        val voice = File(kept.single { it.messageType == "VOICE" }.voiceFilePath!!)
        val photo = File(kept.single { it.messageType == "IMAGE" }.attachmentData!!)
        assertTrue(voice.exists() && photo.exists())
        // Menu item 1 deletes the whole chat once confirmed.
        menu(screen, 1)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.waitFor { screen.isFinishing })
        // The rows and both files are gone.
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(bobId).isEmpty() } && !voice.exists() && !photo.exists())
    }

    @Test
    fun aMessageSentWithSelfDestructOnGoesFromBothPhonesAfterItsTime() {
        val main = AppDriver.mainFromStart()
        val screen = AppDriver.chatFromMain(main) as ChatActivity
        // A long press on the input offers self-destruct times.
        screen.findViewById<View>(R.id.messageInput).performLongClick()
        val times = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Picks the item whose text is "24 hours".
        times.performItemClick(null, (0 until times.adapter.count).first { times.adapter.getItem(it) == "24 hours" }, 0)
        // 24 hours is 86,400 s.
        assertEquals(86_400.0, screen.selfDestructTtlSeconds!!, 0.0)
        // Shortened to 1 s, so the test doesn't wait a day.
        screen.selfDestructTtlSeconds = 1.0
        type(screen, "burn after reading")
        // Opens with Bob's state without moving it on.
        fun bobOpens(frame: ByteArray) = RustBridge.decryptMessageWithEvolution(frame.copyOfRange(10 + 33, frame.size), bobChain, bobCounter)!!.plaintext
        var frame: ByteArray? = null
        assertTrue(AppDriver.waitFor { frame = bobTor.pollIncomingEventBlocking(50); frame != null })
        // The message itself goes first, as plain text.
        assertEquals("\u0000burn after reading", bobOpens(frame!!))
        // The control that names the message waits until Bob's phone acknowledges the message (it drops one for a message
        // it does not hold).
        assertFalse(AppDriver.waitFor(2_000) { bobTor.pollIncomingEventBlocking(50) != null })
        // Acknowledged by its blob id on its connection.
        bobTor.sendAckOnConnection(connection(frame!!), blobId(frame!!.copyOfRange(10 + 33, frame!!.size)), "MESSAGE_ACK", alice().encryptionPublicKey)
        // Bob's phone is offline when the control first goes; it is sent again once he is back.
        bobTor.stopListeners()
        // Up to 60 s for MessageService to log that the control gave up.
        assertTrue(AppDriver.waitFor(60_000) { ShadowLog.getLogsForTag("MessageService").any { it.msg.startsWith("SELF_DESTRUCT control gave up") } })
        val dir = File(app.filesDir, "bob-tor")
        bobTor.startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)
        // Runs the delayed work due within two retry periods from now, until the control reaches
        // Bob.
        val control = bobOpens(AppDriver.awaitDelayedWork(System.currentTimeMillis(), 2 * SelfDestructControlWorker.RETRY_SECONDS * 1000) { bobTor.pollIncomingEventBlocking(50) }!!)
        // Type 0x13 is the self-destruct control; its ttl is the 1 s set above.
        assertEquals(0x13, control[0].code)
        assertEquals(1.0, JSONObject(control.substring(1)).getDouble("ttl"), 0.0)

        // Gone from Alice's chat once its time is up.
        assertTrue(AppDriver.waitFor { "burn after reading" !in AppDriver.texts(screen) })
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(bobId).isEmpty() })

        // One whose chat is left before its time is up is gone from Main's list once it is.
        type(screen, "gone unseen")
        // Acknowledged so the message is delivered.
        bobGets()
        assertTrue(AppDriver.waitFor { "gone unseen" in AppDriver.texts(screen) })
        screen.finish()
        // The chat screen is destroyed before Main shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen)
        // Main is covered by the finished chat for 1.1 s, longer than the 1 s ttl.
        coverWhile(main, screen) { Thread.sleep(1100) }
        // Main's list shows neither message.
        assertTrue(AppDriver.waitFor { AppDriver.texts(main).none { "gone unseen" in it || "burn after reading" in it } })
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(bobId).isEmpty() })
    }

    @Test
    fun aFailedMessageIsResentFromItsRow() {
        bobTor.stopListeners()
        val screen = chat()
        type(screen, "are you there")
        // Queued: the fallback ping failed.
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("MessageService").any { it.msg.contains("Fallback ping failed") } })
        val dir = File(app.filesDir, "bob-tor")
        bobTor.startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)

        // A tap on the failed message's time text sends it again.
        row(screen, "are you there").findViewById<View>(R.id.timeText).performClick()
        // It reaches Bob, now back, as his first message at counter 0.
        assertEquals("\u0000are you there", bobGets())
    }

    /** From the app's start, Settings' device protection switch on, then Bob's ping [id] arrives and is acknowledged. */
    private fun mainWithProtectionAndBobsPing(id: String): android.app.Activity {
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.settingsButton).performClick()
        // Settings is the screen the settings button opened.
        val settings = AppDriver.follow(main)
        // Turns device protection on.
        settings.findViewById<View>(R.id.deviceProtectionSwitch).performClick()
        // The app is in the background when Bob's ping comes.
        android.app.Instrumentation().apply { callActivityOnPause(settings); callActivityOnStop(settings) }
        val ping = JSONObject().put("ping_id", id).put("timestamp", 1).toString()
        // The ping is sealed to Alice's public key.
        assertTrue(bobTor.sendPing(alice().messagingOnion!!, RustBridge.encryptMessage(ping, alice().encryptionPublicKey)!!))
        // Alice's phone acknowledges the ping even with protection on.
        assertTrue(String(bobTor.pollIncomingEventBlocking(5_000)!!).endsWith("PING_ACK$id"))
        return main
    }

    @Test
    fun withDeviceProtectionOnAPingIsListedAndAnsweredOnlyAfterTheUserUnlocks() {
        val main = mainWithProtectionAndBobsPing("p9")
        // With protection on, the ping starts the unlock screen.
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(DeviceProtectionUnlockActivity::class.java.name, asked.component!!.className)
        // Main's chats list counts the waiting ping.
        android.app.Instrumentation().callActivityOnResume(main)
        // The row's texts without the menu glyph and without the time (anything with a colon):
        // name, "New message", and a count of 1.
        assertEquals(listOf("Bob", "New message", "1"), AppDriver.texts(AppDriver.laidOutRows(main.findViewById(R.id.messagesRecyclerView), 1)[0]).filter { it != "⋮" && ":" !in it })
        // The phone's biometric prompt (a device) tells the unlock screen how it went: cancelled, the screen
        // closes and the ping still waits; succeeded, the pong goes and the screen closes.
        val gate = com.veldato.utils.DeviceProtectionGate.getInstance(app)
        // Built from the intent the ping started.
        val cancelled = Robolectric.buildActivity(DeviceProtectionUnlockActivity::class.java, asked).setup().get()
        // It asks over the app's lock, as it shows the phone's prompt and nothing of the app.
        assertFalse(cancelled.isFinishing)
        // The callback reports an error with "Cancelled".
        DeviceProtectionCallback(gate, cancelled).onAuthenticationError(10, "Cancelled")
        assertTrue(cancelled.isFinishing)
        // No pong reaches Bob in 4 s.
        assertEquals(null, bobTor.pollIncomingEventBlocking(4_000))
        // A second unlock screen from the same intent.
        val unlock = Robolectric.buildActivity(DeviceProtectionUnlockActivity::class.java, asked).setup().get()
        DeviceProtectionCallback(gate, unlock).onAuthenticationSucceeded(authresult.AuthenticationOutcome(null))
        // Unlocking sends the pong.
        val pong = bobTor.pollIncomingEventBlocking(10_000)!!
        assertEquals(OnionTransport.KIND_PONG, pong[1].toInt())
        assertTrue(unlock.isFinishing)
        // The download service starts after the pong.
        assertTrue(AppDriver.waitFor { shadowOf(app).nextStartedService?.component?.className == DownloadMessageService::class.java.name })
    }

    @Test
    fun withDeviceProtectionOnAContactListedForAWaitingPingAloneIsDownloadedFromMainsRow() {
        val main = mainWithProtectionAndBobsPing("p7")
        // Main is resumed so its list is shown.
        android.app.Instrumentation().callActivityOnResume(main)
        // The one row is Bob's, with the waiting ping.
        AppDriver.laidOutRows(main.findViewById(R.id.messagesRecyclerView), 1)[0].performClick()
        var download: Intent? = null
        assertTrue(AppDriver.waitFor {
            // Takes started services one by one until the DownloadMessageService intent for "p7".
            download = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == DownloadMessageService::class.java.name && it.getStringExtra("PING_ID") == "p7" }
            download != null
        })
        // The toast names the contact whose message is downloaded.
        assertEquals("Downloading message from Bob...", ShadowToast.getTextOfLatestToast())
        Robolectric.buildService(DownloadMessageService::class.java, download).create().startCommand(0, 1)
        // The pong from byte 45 names "p7".
        assertEquals("p7", bobTor.pollIncomingEventBlocking(10_000)!!.let { String(it, 10 + 35, it.size - 45) })
    }

    @Test
    fun withDeviceProtectionOnAChatThatDownloadedAPingDownloadsTheNextOnesAsTheyCome() {
        // Strict mode from the security mode screen.
        AppDriver.fromSettings(AppDriver.mainFromStart(), R.id.securityModeRow).first.findViewById<View>(R.id.strictButton).performClick()
        val screen = chat()
        // Each sealed ping here starts with a pong's 0x0F, as one in 256 does, and is still downloaded.
        fun ping(id: String) {
            val ping = JSONObject().put("ping_id", id).put("timestamp", 1).toString()
            // Seals again until the first byte is 0x0F.
            val sealed = generateSequence { RustBridge.encryptMessage(ping, alice().encryptionPublicKey)!! }.first { it[0] == 0x0F.toByte() }
            assertTrue(bobTor.sendPing(alice().messagingOnion!!, sealed))
            assertTrue(String(bobTor.pollIncomingEventBlocking(5_000)!!).endsWith("PING_ACK$id"))
        }
        fun downloadStarted(id: String) = AppDriver.waitFor {
            // Takes started services one by one until a download for this ping id.
            generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == DownloadMessageService::class.java.name && it.getStringExtra("PING_ID") == id }
        }
        ping("p1")
        row(screen, "New message — tap to download").performClick()
        // The first ping is downloaded when its row is tapped.
        assertTrue(downloadStarted("p1"))
        ping("p2")
        // The next one is downloaded without a tap, since the chat has already downloaded one.
        assertTrue(downloadStarted("p2"))
    }

    /** Picks the file in the gallery from the chat's attachment sheet and taps Send in the preview. */
    private fun sendPhoto(screen: android.app.Activity, file: File, vararg edits: Int) {
        screen.findViewById<View>(R.id.attachButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Gallery")
        // The gallery pick, started for a result.
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The phone's picker covers the chat until a photo is picked; that is not the app going away.
        val instrumentation = android.app.Instrumentation()
        // Paused, stopped and started again before the pick comes back, as when the phone's picker
        // covers the chat.
        instrumentation.callActivityOnPause(screen)
        instrumentation.callActivityOnStop(screen)
        instrumentation.callActivityOnStart(screen)
        // The file's URI is handed back as the pick.
        shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        instrumentation.callActivityOnResume(screen)
        // Being covered by the picker didn't close the chat.
        assertFalse(screen.isFinishing)
        saveInPreview(screen, *edits)
    }

    /** The preview the chat opened for a photo: the [edits] buttons, Save unless they closed it, and its result goes back to the chat. */
    private fun saveInPreview(screen: android.app.Activity, vararg edits: Int) {
        // The intent the chat started for the preview.
        val shown = shadowOf(screen).nextStartedActivityForResult.intent
        // Forgets started activities, so the preview's own starts are not confused with earlier
        // ones.
        shadowOf(app).clearNextStartedActivities()
        val preview = AppDriver.open(shown)
        edits.forEach { preview.findViewById<View>(it).performClick() }
        // Save is tapped only if the edits left the preview open.
        if (!preview.isFinishing) preview.findViewById<View>(R.id.saveButton).performClick()
        // Waits until the preview closes.
        assertTrue(AppDriver.waitFor { preview.isFinishing })
        // The preview's result is handed back to the chat.
        shadowOf(screen).receiveResult(shown, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
    }

    /**
     * IntArray fills each pixel from its index. Quality 100 is ignored for PNG, which is lossless.
     */
    private fun png(width: Int, height: Int, pixels: (Int) -> Int) = ByteArrayOutputStream().also {
        android.graphics.Bitmap.createBitmap(IntArray(width * height, pixels), width, height, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun aPickedPhotoIsPreviewedAndReachesTheContactAsTheSameImageAndAnOversizedOneIsRefused() {
        val screen = chat()
        // A 40×30 red PNG in the cache.
        val photo = File(app.cacheDir, "picked.png").apply { writeBytes(png(40, 30) { android.graphics.Color.RED }) }
        sendPhoto(screen, photo)
        // The photo Bob gets.
        val received = bobGetsBytes()
        assertEquals(0x02, received[0].toInt())
        // The bytes sent are the file's bytes unchanged.
        assertEquals(b64(photo.readBytes()), b64(received.copyOfRange(1, received.size)))

        // The sheet's strip shows the phone's newest photo; a tap previews it, and it is sent the same way.
        val images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A row in the phone's image store named newest.png.
        val newest = app.contentResolver.insert(images, android.content.ContentValues().apply { put("_display_name", "newest.png"); put("mime_type", "image/png") })!!
        // Reading that URI yields the test photo's bytes.
        shadowOf(app.contentResolver).registerInputStreamSupplier(newest) { photo.inputStream() }
        // The strip asks to read the phone's photos first, and fills once that is allowed.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        screen.findViewById<View>(R.id.attachButton).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        // Opening the sheet starts a permission request.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, asked.action)
        shadowOf(app).clearNextStartedActivities()
        // Without permission the strip is empty.
        assertEquals(0, AppDriver.first<RecyclerView>(ShadowDialog.getLatestDialog().window!!.decorView)!!.adapter?.itemCount ?: 0)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        // The grant is delivered to the chat as the system's answer.
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode, arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        AppDriver.laidOutRows(AppDriver.first<RecyclerView>(ShadowDialog.getLatestDialog().window!!.decorView)!!, 1)[0].performClick()
        // The strip's tap opens the preview for the newest photo's URI.
        assertEquals(newest, shadowOf(screen).peekNextStartedActivityForResult().intent.data)
        saveInPreview(screen)
        val fromStrip = bobGetsBytes()
        // Sent as the same bytes.
        assertEquals(b64(photo.readBytes()), b64(fromStrip.copyOfRange(1, fromStrip.size)))
        // Info tells the photo's size; Rotate turns it a quarter turn before it goes.
        sendPhoto(screen, photo, R.id.infoButton, R.id.rotateButton)
        // Info shows 40 × 30 px and the size in whole KB, the length divided by 1024 and rounded
        // down.
        assertTrue(ShadowToast.showedToast("40 × 30 px, ${photo.length() / 1024} KB"))
        val turned = bobGetsBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 1, it.size - 1) }
        // A quarter turn swaps the sides: 40×30 becomes 30×40.
        assertEquals(30 to 40, turned.width to turned.height)
        // Discard closes the preview and nothing goes (checked with the oversized photo below).
        sendPhoto(screen, photo, R.id.discardButton)

        // Seeded noise, so the PNG barely compresses and is the same on each run.
        val random = java.util.Random(7)
        val big = File(app.cacheDir, "big.png").apply { writeBytes(png(1200, 1000) { random.nextInt() }) }
        // 1200×1000 pixels of noise compress to more than 4,194,304 bytes, 4 MiB.
        assertTrue(big.length() > 4096 * 1024)
        sendPhoto(screen, big)
        // The oversized photo is refused with a toast.
        assertTrue(AppDriver.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.startsWith("Image too large") == true })
        // Neither the discarded nor the oversized photo reached Bob.
        assertEquals(null, bobTor.pollIncomingEventBlocking(2_000))
    }

    @Test
    fun aReceivedPhotoOpensInThePreviewAndIsSaved() {
        val screen = chat()
        val photo = png(20, 20) { android.graphics.Color.BLUE }
        // A 20×20 blue PNG as a photo message, Bob's first at counter 0.
        bobSends(RustBridge.encryptMessageWithEvolution(String(byteArrayOf(0x02) + photo, Charsets.ISO_8859_1), toAlice, 0).ciphertext)
        row(screen, "Photo").performClick()
        // The row opens the preview.
        val preview = AppDriver.follow(screen)
        assertTrue(preview is ImagePreviewActivity)
        assertEquals("Save", preview.findViewById<TextView>(R.id.saveButton).text.toString())
        // A tap on the photo fills the frame with it, another fits it whole again.
        val image = preview.findViewById<android.widget.ImageView>(R.id.previewImage)
        // Two taps on the photo, reading the scale type after each.
        val scales = (1..2).map { image.performClick(); image.scaleType }
        assertEquals(listOf(android.widget.ImageView.ScaleType.CENTER_CROP, android.widget.ImageView.ScaleType.FIT_CENTER), scales)
        preview.findViewById<View>(R.id.saveButton).performClick()
        // Save writes one file to the app's external Pictures directory.
        val saved = preview.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // The saved file holds the received bytes.
        assertEquals(b64(photo), b64(saved.readBytes()))

        preview.findViewById<View>(R.id.shareButton).performClick()
        val shared = AppDriver.chosen()
        // Sharing hands the chooser a content URI.
        assertEquals("content", shared.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.scheme)
        // Sharing leaves no second copy in Pictures.
        assertEquals(listOf(saved), saved.parentFile!!.listFiles()!!.toList())
    }

    /** 1.5 s of a 440 Hz tone, 16-bit mono little-endian at 16 kHz, as the microphone hears it. */
    private val tone = ByteArray(48_000).also { pcm ->
        for (i in 0 until pcm.size / 2) {
            // A 440 Hz sine at amplitude 8,000, sample i taken at 16 kHz. 24,000 samples fill the
            // 48,000 bytes.
            val sample = (Math.sin(2 * Math.PI * 440 * i / 16_000) * 8_000).toInt()
            // Low byte first.
            pcm[2 * i] = sample.toByte()
            // The high byte is the sample shifted right by 8.
            pcm[2 * i + 1] = (sample shr 8).toByte()
        }
    }

    @Test
    fun aVoiceMessageRecordedOnTheMicIsSentAndAReceivedOnePlays() {
        // Returns a function giving how many bytes the microphone has handed over.
        val fed = aliceSays(tone)
        val screen = chat() as ChatActivity
        val mic = screen.findViewById<android.widget.ImageView>(R.id.sendButtonIcon)
        // The button's art carries its word: Send once there is text, Voice again when the input is emptied.
        val input = screen.findViewById<EditText>(R.id.messageInput)
        // The icon's drawable after setting "hi" and then an empty text.
        val shown = listOf("hi", "").map { input.setText(it); shadowOf(mic.drawable).createdFromResId }
        assertEquals(listOf(R.drawable.ic_send, R.drawable.ic_mic), shown)
        val t = android.os.SystemClock.uptimeMillis()
        // Pressing the button starts recording.
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Waits until all 48,000 bytes of the tone are read.
        assertTrue(AppDriver.waitFor { fed() == tone.size })
        // Released 1,500 ms after the press.
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1_500, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        val voice = bobGetsBytes()
        // Type 0x01, then a length of 1 for the 1.5 s clip.
        assertEquals(listOf<Byte>(0x01, 0, 0, 0, 1), voice.take(5))
        // The 44 bytes after the five-byte prefix are skipped; the rest is the tone, byte for
        // byte.
        assertEquals(b64(tone), b64(voice.copyOfRange(5 + 44, voice.size)))

        val played = ByteArrayOutputStream()
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(played) { played.write(data) } }
        // Bob sends back the same bytes as his first message.
        bobSends(RustBridge.encryptMessageWithEvolution(String(voice, Charsets.ISO_8859_1), toAlice, 0).ciphertext)
        // Shown as a one-second clip; the tap plays it.
        row(screen, "Voice message (1s)").performClick()
        // Waits until all 48,000 bytes have played.
        assertTrue(AppDriver.waitFor { synchronized(played) { played.size() } == tone.size })
        assertEquals(b64(tone), b64(played.toByteArray()))
    }

    @Test
    fun theMediaKeyboardInsertsEmojiSendsAStickerAndAGifAndClosesOnBack() {
        val screen = chat()
        screen.findViewById<View>(R.id.mediaButton).performClick()
        val keyboard = screen.findViewById<com.veldato.views.MediaKeyboardView>(R.id.mediaKeyboard)
        fun cells(list: RecyclerView): List<View> {
            // AT_MOST lets the list wrap its content; it is laid out at its measured height.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
        AppDriver.idle()
        // Tapping an emoji puts it in the input.
        AppDriver.tap(keyboard, "😀")
        assertEquals("😀", screen.findViewById<EditText>(R.id.messageInput).text.toString())

        AppDriver.tap(keyboard, "Stickers")
        // The sticker is found by its asset path in contentDescription.
        cells(keyboard.stickers).single { it.contentDescription == "stickers/heart.png" }.performClick()
        // Type 0x0E, then the sticker's asset path.
        assertEquals("\u000Estickers/heart.png", bobGets())
        assertTrue(AppDriver.waitFor { "Sticker" in AppDriver.texts(screen) })
        bobSends(RustBridge.encryptMessageWithEvolution("\u000Estickers/heart.png", toAlice, 0).ciphertext)
        fun shown(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { shown(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
        // Both the sent and the received sticker show as "Sticker".
        assertTrue(AppDriver.waitFor { cells(screen.findViewById(R.id.messagesRecyclerView)).flatMap(::shown).count { it == "Sticker" } == 2 })

        AppDriver.tap(keyboard, "GIF")
        AppDriver.tap(keyboard, "Choose GIF")
        // The GIF file's bytes, written from hex, two digits per byte.
        val gif = File(app.cacheDir, "wave.gif").apply { writeBytes("47494638396101000100800000ff000000000021f90401000000002c00000000010001000002024401003b".chunked(2).map { it.toInt(16).toByte() }.toByteArray()) }
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The GIF picker asks for image/gif.
        assertEquals("image/gif", pick.intent.type)
        shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(gif)))
        // Sent as type 0x02 followed by the file's bytes unchanged.
        assertEquals(b64(byteArrayOf(0x02) + gif.readBytes()), b64(bobGetsBytes()))
        // The GIF is kept among the recent ones, whose tap sends it again; Clear forgets them.
        val recent = AppDriver.first<RecyclerView>(AppDriver.first<com.veldato.views.GifPickerView>(keyboard)!!)!!
        // The one recent GIF, tapped again.
        cells(recent).single().performClick()
        assertEquals(b64(byteArrayOf(0x02) + gif.readBytes()), b64(bobGetsBytes()))
        AppDriver.tap(keyboard, "Clear")
        // Clear empties the recent list.
        assertEquals(0, recent.adapter!!.itemCount)

        // Back first closes the keyboard, then leaves the chat.
        (screen as ChatActivity).onBackPressedDispatcher.onBackPressed()
        // The first back hides the media keyboard.
        assertEquals(View.GONE, keyboard.visibility)
        // The chat is still open after that back.
        assertFalse(screen.isFinishing)
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aProfilePhotoFromTheContactReplacesTheContactsPhoto() {
        // Bob's first message, so his chat shows on Main.
        val hello = RustBridge.encryptMessageWithEvolution("\u0000hi alice", toAlice, 0)
        bobSends(hello.ciphertext)
        val main = AppDriver.mainFromStart()
        /** The colour in the upper part of an avatar: the photo's, or the initial's circle. */
        fun colour(avatar: View) = android.graphics.Bitmap.createBitmap(avatar.width, avatar.height, android.graphics.Bitmap.Config.ARGB_8888)
            .also { avatar.draw(android.graphics.Canvas(it)) }.getPixel(avatar.width / 2, avatar.height / 5)
        // The avatar's colour on the first chat row, read at its center, one fifth down from the
        // top.
        fun rowColour() = colour(AppDriver.laidOutRows(main.findViewById(R.id.messagesRecyclerView), 1)[0].findViewById(R.id.chatAvatar))
        // Not yet green: no photo has arrived.
        assertTrue(rowColour() != android.graphics.Color.GREEN)
        val photo = png(8, 8) { android.graphics.Color.GREEN }
        // Type 0x0F with an 8×8 green PNG is a profile photo, Bob's second message at counter 1.
        val sent = RustBridge.encryptMessageWithEvolution(String(byteArrayOf(0x0F) + photo, Charsets.ISO_8859_1), hello.evolvedChainKey, 1)
        bobSends(sent.ciphertext)
        // The contact stores the photo's bytes in base64.
        assertTrue(AppDriver.waitFor { runBlocking { database.contactDao().getContactById(bobId)?.profilePictureBase64 } == b64(photo) })
        // Main, open meanwhile, shows it.
        assertTrue(AppDriver.waitFor { rowColour() == android.graphics.Color.GREEN })
        // So does Bob's chat, open when his next photo comes.
        tapFirstRow(main.findViewById(R.id.messagesRecyclerView), 1)
        val chat = AppDriver.awaitNext(main)
        // The header avatar is measured and laid out at 96×96, so it has a size to draw at.
        val header = chat.findViewById<View>(R.id.contactAvatar).apply { measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY)); layout(0, 0, 96, 96) }
        assertTrue(AppDriver.waitFor { colour(header) == android.graphics.Color.GREEN })
        // A red photo at counter 2.
        val red = RustBridge.encryptMessageWithEvolution(String(byteArrayOf(0x0F) + png(8, 8) { android.graphics.Color.RED }, Charsets.ISO_8859_1), sent.evolvedChainKey, 2)
        bobSends(red.ciphertext)
        // The open chat's header follows the new photo.
        assertTrue(AppDriver.waitFor { colour(header) == android.graphics.Color.RED })
        // Bob clears his photo: the header goes back to his initial.
        bobSends(RustBridge.encryptMessageWithEvolution(String(byteArrayOf(0x0F), Charsets.ISO_8859_1), red.evolvedChainKey, 3).ciphertext)
        // Neither red nor green: the initial's circle is drawn.
        assertTrue(AppDriver.waitFor { colour(header) !in listOf(android.graphics.Color.RED, android.graphics.Color.GREEN) })
    }

    @Test
    fun theContactsOptionsNameItShowItsMediaAndBlockMarkAndDeleteIt() {
        var chainKey = toAlice
        var counter = 0L
        // Bob's chain for this test alone, starting at toAlice and counter 0.
        fun sealed(plain: ByteArray) = RustBridge.encryptMessageWithEvolution(String(plain, Charsets.ISO_8859_1), chainKey, counter++).also { chainKey = it.evolvedChainKey }.ciphertext
        val photo = png(20, 20) { android.graphics.Color.RED }
        bobSends(sealed(byteArrayOf(0x02) + photo))
        // A two-second voice clip: 44 bytes, then 64 bytes of audio, all zero.
        bobSends(sealed(byteArrayOf(0x01, 0, 0, 0, 2) + ByteArray(44 + 64)))
        val (main, screen) = contactOptionsFromMain()
        assertTrue(screen is ContactOptionsActivity)
        val media = screen.findViewById<RecyclerView>(R.id.mediaRecyclerView)
        // The media list shows the photo only.
        assertTrue(AppDriver.waitFor { media.adapter?.itemCount == 1 })
        media.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        media.layout(0, 0, 1080, media.measuredHeight)
        // The thumbnail keeps the photo's 20-pixel width.
        assertEquals(20, ((media.getChildAt(0) as android.widget.ImageView).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
        AppDriver.tap(screen.window.decorView, "Voice")
        // The Voice tab hides the media panel.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mediaPanel).visibility)
        assertTrue(AppDriver.waitFor { screen.findViewById<RecyclerView>(R.id.voiceRecyclerView).adapter?.itemCount == 1 })
        // The clip's row says who sent it and how long it is, and a tap plays it.
        val clip = AppDriver.laidOutRows(screen.findViewById(R.id.voiceRecyclerView), 1)[0] as TextView
        // From Bob, shown as "Them", lasting 0:02.
        assertEquals("▶ Them · 0:02", clip.text.toString())
        val played = java.util.concurrent.atomic.AtomicInteger()
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener { _, data, _ -> played.addAndGet(data.size) }
        clip.performClick()
        // 64 bytes played, the clip after its first 44.
        assertTrue(AppDriver.waitFor { played.get() == 64 })

        /** A change goes out to the (unblocked) contacts as a contact-list sync. */
        fun bobGetsContactList() = assertEquals(com.veldato.services.ContactListSyncService.WIRE_CONTACT_LIST, bobTor.pollIncomingEventBlocking(15_000)!![10])
        /** Nickname opens a sheet with the current nickname; Save there keeps the typed one. */
        fun nickname(was: String, typed: String) {
            AppDriver.tap(screen.window.decorView, "Nickname")
            // The nickname sheet's view tree.
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            // Checks the nickname shown and types the new one.
            AppDriver.first<EditText>(sheet)!!.apply { assertEquals(was, text.toString()) }.setText(typed)
            AppDriver.tap(sheet, "Save")
        }
        // No nickname yet, so the sheet opens empty.
        nickname("", "Bobby")
        assertTrue(AppDriver.waitFor { screen.findViewById<TextView>(R.id.contactNameText).text == "Bobby" })
        assertEquals("Bobby", runBlocking { database.contactDao().getContactById(bobId)!!.nickname })
        // Spaces alone clear the nickname, which is stored as null.
        nickname("Bobby", "  ")
        assertTrue(AppDriver.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Nickname cleared" })
        assertEquals(null, runBlocking { database.contactDao().getContactById(bobId)!!.nickname })

        AppDriver.tap(screen.window.decorView, "Block")
        // Waits until the contact row is blocked.
        assertTrue(AppDriver.waitFor { runBlocking { database.contactDao().getContactById(bobId)!!.isBlocked } })
        val dropped = sealed("\u0000still there?".toByteArray())
        // Sent on a thread and joined for up to 20 s.
        Thread { bobTor.sendMessageBlob(alice().messagingOnion!!, dropped, 3) }.apply { start(); join(20_000) }
        // Still two messages: the blocked contact's message was not stored.
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(bobId) }.size == 2)
        assertTrue(AppDriver.waitFor { "Unblock" in AppDriver.texts(screen) })
        AppDriver.tap(screen.window.decorView, "Unblock")
        assertTrue(AppDriver.waitFor { "Block" in AppDriver.texts(screen) })
        // Unblocked in the database.
        assertTrue(runBlocking { !database.contactDao().getContactById(bobId)!!.isBlocked })
        // Unblocking sends Bob a contact-list sync.
        bobGetsContactList()
        // The same ciphertext, sent again after unblocking, is now stored.
        bobSends(dropped)
        assertEquals(3, runBlocking { database.messageDao().getMessagesForContact(bobId) }.size)

        val backups = com.veldato.services.ContactListManager.getInstance(app)
        // The latest backup's content id before the change.
        val before = backups.latestBackupCid()
        AppDriver.tap(screen.window.decorView, "Mark as distress contact")
        // Waits for a new backup and for the button's text to change.
        assertTrue(AppDriver.waitFor { backups.latestBackupCid() != before && "Remove distress contact" in AppDriver.texts(screen) })
        val blob = com.veldato.services.IPFSManager.getInstance(app).download(backups.latestBackupCid()!!)!!
        // The backup key is derived from Alice's signing key bytes with the label
        // "contact-list-backup", 32 bytes long.
        val key = RustBridge.deriveKey(alice().getSigningKeyBytes(), "contact-list-backup", 32)
        // The first 24 bytes of the blob are the nonce; the rest is the sealed JSON array.
        val list = org.json.JSONArray(String(RustBridge.aeadDecrypt(blob.copyOfRange(24, blob.size), null, blob.copyOf(24), key)!!))
        // The backup marks Bob as the distress contact.
        assertTrue(list.getJSONObject(0).getBoolean("isDistressContact"))

        AppDriver.tap(screen.window.decorView, "Delete contact")
        // Deleting needs confirmation.
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Delete")
        assertTrue(AppDriver.waitFor { screen.isFinishing })
        assertEquals(null, runBlocking { database.contactDao().getContactById(bobId) })
        // Bob's contact row and messages are gone.
        assertTrue(runBlocking { database.messageDao().getMessagesForContact(bobId).isEmpty() })
        // The image_messages directory holds no file after the delete.
        assertTrue(File(app.filesDir, "image_messages").listFiles().orEmpty().isEmpty())
        // Back on Main, the contacts tab no longer lists Bob: it shows its empty state.
        showAgain(main)
        // Main shows its empty contacts state.
        assertTrue(AppDriver.waitFor { main.findViewById<View>(R.id.emptyContactsState).visibility == View.VISIBLE })
        assertEquals(View.GONE, main.findViewById<View>(R.id.contactsRecyclerView).visibility)
    }

    @Test
    fun aLinkInAMessageOpensWhenTapped() {
        val screen = chat()
        // Bob's first message, with a link in its text.
        bobSends(RustBridge.encryptMessageWithEvolution("\u0000menu at https://example.org/lunch today", toAlice, 0).ciphertext)
        val text = row(screen, "menu at").findViewById<TextView>(R.id.messageText)
        // A touch on the text reaches its links.
        assertTrue(text.movementMethod is android.text.method.LinkMovementMethod)
        val spanned = text.text as android.text.Spanned
        // Exactly one clickable span.
        val link = spanned.getSpans(0, spanned.length, android.text.style.ClickableSpan::class.java).single()
        // The span covers the URL alone.
        assertEquals("https://example.org/lunch", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString())
        link.onClick(text)
        // The link opens as an ACTION_VIEW of the URL.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/lunch", opened.action to opened.dataString)
    }

    /** The next call signal on Bob's voice onion (a call packet or another signal type is passed over). */
    private fun bobGetsSignal(type: String): JSONObject {
        var signal: JSONObject? = null
        // Waits up to 30 s, polling 50 ms at a time.
        assertTrue(AppDriver.waitFor(30_000) {
            val event = bobTor.pollIncomingEventBlocking(50)
            // Only voice-kind frames with the voice wire type are read; others are dropped.
            if (event != null && event[1].toInt() == OnionTransport.KIND_VOICE && event[10] == OnionTransport.WIRE_VOICE) {
                // Each signal's connection is closed once read.
                bobTor.closeConnection(connection(event))
                // Opened with the sender key at bytes 11 to 42, the body from 43 and Bob's
                // encryption key.
                val json = RustBridge.decryptMessage(event.copyOfRange(43, event.size), event.copyOfRange(11, 43), bob.encryptionKeyBytes)!!
                // A signal of another type is passed over, and waiting goes on.
                if (JSONObject(json).getString("type") == type) signal = JSONObject(json)
            }
            signal != null
        })
        return signal!!
    }

    /** Bob's phone sends a call signal to Alice's voice onion. */
    private fun bobSignals(json: JSONObject) {
        // Sealed from Bob's key to Alice's public key and sent on a thread to her voice onion,
        // with Bob's public key.
        Thread { bobTor.sendVoiceSignal(alice().voiceOnion!!, RustBridge.encryptMessageFrom(json.toString(), alice().encryptionPublicKey, bob.encryptionKeyBytes)!!, bob.encryptionPublicKey) }.start()
    }

    /**
     * A UUID as 16 bytes: the high 64 bits, then the low, big-endian. A call id that is not a UUID
     * throws.
     */
    private fun callIdBytes(callId: String) = java.util.UUID.fromString(callId).let { ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array() }

    /**
     * 16 bytes of call id, 8 of sequence number, 1 of direction and 1 of circuit: 26 bytes.
     */
    private fun callAad(callId: String, seq: Long, direction: Int, circuit: Int) =
        ByteBuffer.allocate(26).put(callIdBytes(callId)).putLong(seq).put(direction.toByte()).put(circuit.toByte()).array()

    /** The circuit keys both phones derive from Bob's ephemeral secret and Alice's ephemeral key. */
    private fun callKeys(callId: String, bobSecret: ByteArray, aliceEphemeral: String) =
        RustBridge.x25519(bobSecret, Base64.decode(aliceEphemeral, Base64.NO_WRAP)).let { shared -> (0 until 6).map { RustBridge.deriveKey(shared + callIdBytes(callId), "voice-circuit-$it") } }

    /**
     * One second of a sine at hz: 16,000 samples at amplitude 8,000.
     */
    private fun tone(hz: Int) = ShortArray(16_000) { (Math.sin(2 * Math.PI * hz * it / 16_000) * 8_000).toInt().toShort() }

    /** Alice's microphone hears pcm (16-bit mono little-endian at 16 kHz); returns how many bytes it gave so far. */
    private fun aliceSays(pcm: ByteArray): () -> Int {
        // The microphone permission is granted so recording can start.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        var fed = 0
        org.robolectric.shadows.ShadowAudioRecord.setSource(object : org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Hands over no more than is left; once the tone is used up it returns 0.
                val n = minOf(sizeInBytes, pcm.size - fed)
                System.arraycopy(pcm, fed, audioData, offsetInBytes, n)
                fed += n
                return n
            }

            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                val n = minOf(sizeInShorts, (pcm.size - fed) / 2)
                // High byte shifted up by 8, low byte masked with 0xFF so it isn't sign-extended.
                // Bytes 0x40 then 0x1F give 0x1F40, 8,000.
                for (i in 0 until n) audioData[offsetInShorts + i] = ((pcm[fed + 2 * i + 1].toInt() shl 8) or (pcm[fed + 2 * i].toInt() and 0xFF)).toShort()
                // Two bytes per sample used.
                fed += 2 * n
                return n
            }
        })
        // The returned function reads fed.
        return { fed }
    }

    /**
     * Byte i is sample i/2 shifted right by 0 or 8, so the low byte comes first.
     */
    private fun littleEndian(samples: ShortArray) = ByteArray(samples.size * 2) { (samples[it / 2].toInt() shr (8 * (it % 2))).toByte() }

    /** What Bob's phone plays of Alice's first 50 frames (sent with her direction) after their first 100 ms. */
    private fun bobHears(callId: String, keys: List<ByteArray>, aliceDirection: Int): ShortArray {
        // Ordered by sequence number, whatever order the packets arrive in.
        val heard = java.util.TreeMap<Long, ShortArray>()
        val codec = com.veldato.voice.OpusCodec().apply { initDecoder() }
        assertTrue(AppDriver.waitFor(20_000) {
            // Each audio packet's Opus frame is decoded and stored under its sequence number; a
            // repeat replaces the earlier one.
            alicePacket(callId, keys, aliceDirection, 1)?.let { (seq, _, frame) -> heard[seq] = codec.decode(frame) }
            heard.size == 50
        })
        // Exactly sequence numbers 0 to 49, with none missing.
        assertEquals((0L until 50L).toList(), heard.keys.toList())
        // Drops the first 1,600 samples, 100 ms at 16 kHz.
        return heard.values.flatMap { it.toList() }.drop(1_600).toShortArray()
    }

    /** The next call packet of this type that Bob's phone gets from Alice's within 50 ms: its sequence number, circuit and opened payload. */
    private fun alicePacket(callId: String, keys: List<ByteArray>, aliceDirection: Int, type: Int): Triple<Long, Int, ByteArray>? {
        // Waits 50 ms for the next frame.
        val event = bobTor.pollIncomingEventBlocking(50)
        // Only frames of the audio wire type.
        if (event == null || event[10] != OnionTransport.WIRE_AUDIO) return null
        // The call packet starts at byte 43.
        val packet = ByteBuffer.wrap(event, 43, event.size - 43)
        // The first byte is a length n; the position moves past it and the n bytes that follow.
        packet.position(packet.position() + 1 + (packet.get().toInt()))
        val seq = packet.int.toLong()
        val circuit = packet.get().toInt()
        // A packet of another type is skipped.
        if (packet.get().toInt() != type) return null
        // Eight bytes skipped.
        packet.long
        val sealed = ByteArray(packet.remaining()).also { packet.get(it) }
        val nonce = com.veldato.voice.VoiceCrypto.buildNonce(seq, callIdBytes(callId))
        // The nonce comes from the sequence number and call id, the key from the circuit, and the
        // AAD from the sender's direction.
        return Triple(seq, circuit, com.veldato.voice.VoiceCrypto.decrypt(sealed, keys[circuit], nonce, callAad(callId, seq, aliceDirection, circuit)))
    }

    /** Alice's next report of late frames (percent per circuit) and the circuit it came on; null when none comes within 1.5 s. */
    private fun aliceReports(callId: String, keys: List<ByteArray>): Pair<Int, Map<Int, Double>>? {
        var report: Pair<Int, Map<Int, Double>>? = null
        AppDriver.waitFor(1_500) {
            // Type 2 packets are reports, always sent by Alice with direction 0.
            alicePacket(callId, keys, 0, 2)?.let { (_, circuit, payload) ->
                val read = ByteBuffer.wrap(payload)
                // A count byte, then for each entry a circuit byte and a double percentage. 01 00
                // followed by 100.0 reads as {0: 100.0}.
                report = circuit to (0 until read.get().toInt()).associate { read.get().toInt() to read.double }
            }
            report != null
        }
        return report
    }

    /** Bob's phone sends Alice's one call packet of Bob's (direction 1) on a circuit. */
    private fun bobSendsPacket(callId: String, keys: List<ByteArray>, seq: Long, circuit: Int, type: Int, payload: ByteArray) {
        // Sealed with the circuit's key and direction 1, the direction Bob's packets use.
        val sealed = com.veldato.voice.VoiceCrypto.encrypt(payload, keys[circuit], com.veldato.voice.VoiceCrypto.buildNonce(seq, callIdBytes(callId)), callAad(callId, seq, 1, circuit))
        // The fourth argument grows by 20 per sequence number, one 20 ms frame each.
        bobTor.sendAudioPacket(callId, seq.toInt(), seq * 20, sealed, circuit, type)
    }

    /** Sign changes per second of 16 kHz samples: twice a tone's frequency. */
    private fun crossingsPerSecond(pcm: ShortArray) = (1 until pcm.size).count { (pcm[it - 1] < 0) != (pcm[it] < 0) } * 16_000 / pcm.size

    private fun callHistory() = runBlocking { database.callHistoryDao().getAllCallHistoryList() }

    /** From the app's start, Main -> New message -> Bob -> Call: the call screen, and the offer Bob's phone got. */
    private fun aliceCallsBob(): Pair<VoiceCallActivity, JSONObject> {
        // Bob's voice onion goes on his contact, so the call can reach him.
        runBlocking { database.contactDao().updateContact(database.contactDao().getContactById(bobId)!!.copy(voiceOnion = bob.voiceOnion)) }
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val chat = AppDriver.chatFromMain()
        chat.findViewById<View>(R.id.callButton).performClick()
        val screen = AppDriver.awaitNext(chat) as VoiceCallActivity
        var offer: JSONObject
        // An earlier call's offer, sent again before it stopped, may come first.
        do offer = bobGetsSignal("CALL_OFFER") while (offer.getString("call_id") != screen.callId)
        // The offer sent again shows Alice's phone has registered the call.
        awaitOfferResent(screen.callId)
        return screen to offer
    }

    /**
     * The caller's phone registers its pending call once the offer went out, then sends the offer
     * again every 2 s; a resent offer shows the answer will find the call (a person answers later).
     */
    private fun awaitOfferResent(callId: String) {
        // Reads offers until one for this call comes again.
        while (bobGetsSignal("CALL_OFFER").getString("call_id") != callId) continue
    }

    /** Bob's phone calls Alice: the offer, and the secret of its ephemeral key. */
    private fun bobCallsAlice(callId: String): ByteArray {
        // An ephemeral key pair from 32 random bytes. The secret stays with the test to derive the
        // circuit keys.
        val (secret, public) = RustBridge.x25519KeyPair(RustBridge.randomBytes(32))
        // Offers 6 circuits; the answer's ephemeral key later pairs with this secret.
        bobSignals(JSONObject().put("type", "CALL_OFFER").put("call_id", callId).put("ephemeral_public_key", b64(public)).put("voice_onion", bob.voiceOnion).put("num_circuits", 6))
        return secret
    }

    private fun ringing(): IncomingCallActivity {
        // Waits up to 20 s for the ringing screen to be started.
        assertTrue(AppDriver.waitFor(20_000) { shadowOf(app).peekNextStartedActivity()?.component?.className == IncomingCallActivity::class.java.name })
        // Opens the screen from the started intent.
        return AppDriver.open(shadowOf(app).nextStartedActivity) as IncomingCallActivity
    }

    @Test
    fun aCallFromTheChatIsAnsweredCarriesTheVoiceBothWaysAndEndsInTheHistory() {
        // Alice's microphone hears a one-second 440 Hz tone.
        aliceSays(littleEndian(tone(440)))
        val played = ByteArrayOutputStream()
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(played) { played.write(data) } }
        val (callScreen, offer) = aliceCallsBob()
        // The offer names the call and Alice's voice onion.
        val callId = offer.getString("call_id")
        assertEquals(alice().voiceOnion, offer.getString("voice_onion"))

        // Bob's phone answers with its own ephemeral key.
        val (bobSecret, bobPublic) = RustBridge.x25519KeyPair(RustBridge.randomBytes(32))
        // Bob answers with his own ephemeral public key.
        bobSignals(JSONObject().put("type", "CALL_ANSWER").put("call_id", callId).put("ephemeral_public_key", b64(bobPublic)).put("voice_onion", bob.voiceOnion))
        assertTrue(AppDriver.waitFor(20_000) { "Connected" in AppDriver.texts(callScreen) })
        // The timer runs and the signal bars show the call's quality (nothing late or lost: all five).
        assertTrue(AppDriver.waitFor { callScreen.callTimerText.text.matches(Regex("00:0[1-9]")) })
        val bars = callScreen.findViewById<android.view.ViewGroup>(R.id.signalBars)
        // All five bars fully shown: nothing late or lost.
        assertEquals(listOf(1f, 1f, 1f, 1f, 1f), (0 until 5).map { bars.getChildAt(it).alpha })
        // Bob derives the six circuit keys from his secret and Alice's ephemeral key.
        val keys = callKeys(callId, bobSecret, offer.getString("ephemeral_public_key"))

        // Alice's microphone reaches Bob's phone as Opus frames over the circuits.
        assertTrue(crossingsPerSecond(bobHears(callId, keys, 0)) in 840..920)

        // Bob's voice (a higher tone) plays on Alice's phone.
        val bobVoice = tone(880)
        val bobCodec = com.veldato.voice.OpusCodec().apply { initEncoder() }
        // Bob's session toward Alice's voice onion, over 6 circuits.
        bobTor.createVoiceSession(callId, alice().voiceOnion!!, 6)
        // 50 frames of 320 samples each, 20 ms at 16 kHz.
        val frames = (0L until 50L).map { bobCodec.encode(bobVoice.copyOfRange((it * 320).toInt(), (it * 320 + 320).toInt())) }
        // One frame each 20 ms, as a phone sends them.
        for (seq in 0L until 50L) bobSendsPacket(callId, keys, seq, (seq % 6).toInt(), 1, frames[seq.toInt()]).also { Thread.sleep(20) }
        // 40 frames of 640 bytes, 320 two-byte samples each.
        assertTrue(AppDriver.waitFor(20_000) { synchronized(played) { played.size() } >= 40 * 640 })
        val playedPcm = synchronized(played) { played.toByteArray() }.let { b -> ShortArray(b.size / 2) { ((b[2 * it + 1].toInt() shl 8) or (b[2 * it].toInt() and 0xFF)).toShort() } }
        // An 880 Hz tone crosses zero about 1,760 times a second, so 1,680 to 1,840 after the
        // first 100 ms.
        assertTrue(crossingsPerSecond(playedPcm.copyOfRange(1_600, playedPcm.size)) in 1_680..1_840)

        // Every 500 ms each phone reports, for the circuits it got frames on since, the share that came late
        // (no frames, no report); a circuit the contact reports late on loses Alice's traffic. Bob's first
        // frame comes again, too late to play.
        while (aliceReports(callId, keys) != null) continue
        // Frame 0 sent again on circuit 0, long after it played.
        bobSendsPacket(callId, keys, 0, 0, 1, frames[0])
        val (used, report) = aliceReports(callId, keys)!!
        // One frame on circuit 0, and all of it late: 100%.
        assertEquals(mapOf(0 to 100.0), report)
        // Bob's report: one entry, 20% late on the circuit Alice's report came on, as type 2 at
        // sequence 50.
        bobSendsPacket(callId, keys, 50, 1, 2, ByteBuffer.allocate(10).put(1).put(used.toByte()).putDouble(20.0).array())
        // A frame on circuit 2, so Alice sends another report.
        bobSendsPacket(callId, keys, 1, 2, 1, frames[1])
        // Her next report comes on another circuit.
        assertTrue(aliceReports(callId, keys)!!.first != used)

        // Mute stops the microphone and a second tap starts it again; Speaker turns the speakerphone on.
        val record = callScreen.callManager.getActiveCall()!!.audioCaptureManager!!.audioRecord!!
        callScreen.findViewById<View>(R.id.muteButton).performClick()
        // Mute stops recording.
        assertEquals(android.media.AudioRecord.RECORDSTATE_STOPPED, record.recordingState)
        callScreen.findViewById<View>(R.id.muteButton).performClick()
        assertEquals(android.media.AudioRecord.RECORDSTATE_RECORDING, record.recordingState)
        AppDriver.press(callScreen.findViewById(R.id.speakerButton))
        // Speaker turns the speakerphone on.
        assertTrue(app.getSystemService(android.media.AudioManager::class.java).isSpeakerphoneOn)

        // Back keeps the call: the screen goes to the background as Minimize does.
        callScreen.onBackPressedDispatcher.onBackPressed()
        // Back does not close the call screen.
        assertFalse(callScreen.isFinishing)

        // Alice hangs up: Bob's phone is told, the screen closes and the call is in the history.
        callScreen.findViewById<View>(R.id.endCallButton).performClick()
        // Bob gets CALL_END for this call.
        assertEquals(callId, bobGetsSignal("CALL_END").getString("call_id"))
        assertTrue(AppDriver.waitFor { callScreen.isFinishing })
        // Stored as outgoing, lasting at least 1 s.
        assertTrue(AppDriver.waitFor { callHistory().any { it.callId == callId && it.type == com.veldato.database.entities.CallType.OUTGOING && it.duration >= 1 } })
    }

    @Test
    fun aCallFromTheContactRingsIsAnsweredCarriesTheVoiceIsBusyForAnotherAndEndsWhenTheContactHangsUp() {
        // The app is in the background when Bob calls: the call rings over it all the same (calls are allowed when it is closed).
        val main = AppDriver.mainFromStart()
        // Main is paused and stopped, so the app is in the background.
        android.app.Instrumentation().apply { callActivityOnPause(main); callActivityOnStop(main) }
        aliceSays(littleEndian(tone(440)))
        val callId = java.util.UUID.randomUUID().toString()
        // Bob calls with a new UUID and keeps his secret.
        val bobSecret = bobCallsAlice(callId)
        val ring = ringing()
        // The ringing screen names Bob.
        assertEquals("Bob", ring.findViewById<TextView>(R.id.callerName).text)
        // Answering asks for the microphone first; once it is allowed the call is answered.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO)
        ring.findViewById<View>(R.id.acceptButton).performClick()
        // Accepting starts a permission request while the microphone is denied.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity.action)
        val asked = shadowOf(ring).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The ringing screen waits for the answer.
        assertFalse(ring.isFinishing)
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // The grant is delivered to the ringing screen.
        ring.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        val callScreen = AppDriver.awaitNext(ring) as VoiceCallActivity
        val answer = bobGetsSignal("CALL_ANSWER")
        // The answer names the call and Alice's voice onion.
        assertEquals(callId, answer.getString("call_id"))
        assertEquals(alice().voiceOnion, answer.getString("voice_onion"))
        // Alice answered, so her direction is 1. When she places the call, her direction is 0.
        assertTrue(crossingsPerSecond(bobHears(callId, callKeys(callId, bobSecret, answer.getString("ephemeral_public_key")), 1)) in 840..920)

        // Another offer during the call rings and is refused as busy at once; that call's end leaves ours.
        val secondId = java.util.UUID.randomUUID().toString()
        // A second call while the first is on.
        bobCallsAlice(secondId)
        val second = ringing()
        // The second is refused as busy.
        assertEquals("Call already in progress", bobGetsSignal("CALL_REJECT").getString("reason"))
        assertTrue(AppDriver.waitFor { second.isFinishing })
        bobSignals(JSONObject().put("type", "CALL_END").put("call_id", secondId).put("reason", "hung up"))
        // Ending the second call leaves the first running for at least 3 s.
        assertTrue(!AppDriver.waitFor(3_000) { callScreen.isFinishing })

        bobSignals(JSONObject().put("type", "CALL_END").put("call_id", callId).put("reason", "hung up"))
        assertTrue(AppDriver.waitFor { callScreen.isFinishing })
        // Stored as incoming.
        assertTrue(AppDriver.waitFor { callHistory().any { it.callId == callId && it.type == com.veldato.database.entities.CallType.INCOMING } })
        // The app's own screens, shown again after the call, ask for the password.
        shadowOf(app).clearNextStartedActivities()
        // Main starting again sends the user to the lock screen.
        android.app.Instrumentation().callActivityOnStart(main)
        assertEquals(LockActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun anIncomingCallIsDeclinedMissedWhenLeftRingingAndRefusedWhenCallsAreOff() {
        AppDriver.mainFromStart()
        bobCallsAlice(java.util.UUID.randomUUID().toString())
        val declined = ringing()
        // Accept and Decline show whole in their row.
        val buttons = listOf(R.id.acceptButton, R.id.declineButton).map { declined.findViewById<View>(it) }
        // Each button lies within its parent's height.
        assertTrue(buttons.all { it.top >= 0 && it.bottom <= (it.parent as View).height })
        // press taps Decline.
        AppDriver.press(declined.findViewById(R.id.declineButton))
        // Declining sends CALL_REJECT with "User declined".
        assertEquals("User declined", bobGetsSignal("CALL_REJECT").getString("reason"))
        assertTrue(AppDriver.waitFor { declined.isFinishing })

        bobCallsAlice(java.util.UUID.randomUUID().toString())
        val unanswered = ringing()
        // Back while it rings leaves the call ringing, so it still ends as missed.
        unanswered.onBackPressedDispatcher.onBackPressed()
        assertFalse(unanswered.isFinishing)
        // Main-looper time runs for the call timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(com.veldato.voice.VoiceCallManager.CALL_TIMEOUT_MS))
        assertTrue(AppDriver.waitFor { unanswered.isFinishing })
        // The unanswered call is stored as missed.
        assertTrue(AppDriver.waitFor { callHistory().count { it.type == com.veldato.database.entities.CallType.MISSED } == 1 })

        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.settingsButton).performClick()
        // Turns incoming calls off in Settings.
        AppDriver.follow(main).findViewById<View>(R.id.incomingCallsSwitch).performClick()
        // Closed: no screen shows, only the Tor service runs.
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setProcesses(listOf(
            android.app.ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null)
                .apply { importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE }))
        val refused = java.util.UUID.randomUUID().toString()
        bobCallsAlice(refused)
        // Refused with a reason starting "privacy:".
        assertTrue(bobGetsSignal("CALL_REJECT").getString("reason").startsWith("privacy:"))
        // The refused call is stored as missed.
        assertTrue(AppDriver.waitFor { callHistory().any { it.callId == refused && it.type == com.veldato.database.entities.CallType.MISSED } })
        // No screen is started.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        // Open again, a call rings although the switch is off.
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setProcesses(emptyList())
        bobCallsAlice(java.util.UUID.randomUUID().toString())
        // It rings although calls are off.
        ringing()
    }

    @Test
    fun mainsCallsListsTheContactWithItsLastCallCallingItPlacesTheCallAndTheHistoryShowsIt() {
        runBlocking {
            // Bob's voice onion, so calls reach him.
            database.contactDao().updateContact(database.contactDao().getContactById(bobId)!!.copy(voiceOnion = bob.voiceOnion))
            // An earlier missed call, at timestamp 1.
            database.callHistoryDao().insert(com.veldato.database.entities.CallHistory(contactId = bobId, contactName = "Bob", callId = "earlier", timestamp = 1L, type = com.veldato.database.entities.CallType.MISSED))
        }
        aliceSays(littleEndian(tone(440)))
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.callsButton).performClick()
        val calls = AppDriver.awaitNext(main)
        // The search keeps the contacts whose name holds the text.
        AppDriver.laidOutRows(calls.findViewById(R.id.contactsRecyclerView), 1)
        calls.findViewById<EditText>(R.id.searchInput).setText("zz")
        // "zz" matches no contact.
        assertEquals(0, calls.findViewById<RecyclerView>(R.id.contactsRecyclerView).adapter!!.itemCount)
        // " bO", with a leading space and mixed case, still finds Bob.
        calls.findViewById<EditText>(R.id.searchInput).setText(" bO")
        val row = AppDriver.laidOutRows(calls.findViewById(R.id.contactsRecyclerView), 1)[0]
        // His row shows the earlier missed call.
        assertTrue(row.findViewById<TextView>(R.id.callDetailText).text.startsWith("Last call: Missed"))
        row.performClick()
        // Bob answers the call that the screen places, and Alice ends it after a second.
        fun answeredAndEnded(callScreen: VoiceCallActivity) {
            var offer: JSONObject
            // Reads offers until one for this call comes.
            do offer = bobGetsSignal("CALL_OFFER") while (offer.getString("call_id") != callScreen.callId)
            // The resent offer shows the call is registered.
            awaitOfferResent(callScreen.callId)
            // Bob's side needs only a public key to answer.
            val (_, bobPublic) = RustBridge.x25519KeyPair(RustBridge.randomBytes(32))
            bobSignals(JSONObject().put("type", "CALL_ANSWER").put("call_id", callScreen.callId).put("ephemeral_public_key", b64(bobPublic)).put("voice_onion", bob.voiceOnion))
            assertTrue(AppDriver.waitFor(20_000) { "Connected" in AppDriver.texts(callScreen) })
            // Held 1.1 s, so the call lasts at least a second.
            Thread.sleep(1_100)
            callScreen.findViewById<View>(R.id.endCallButton).performClick()
            // Bob gets the end of the call.
            bobGetsSignal("CALL_END")
            assertTrue(AppDriver.waitFor { callScreen.isFinishing })
        }
        answeredAndEnded(AppDriver.awaitNext(calls) as VoiceCallActivity)

        // The list's History shows the call, newest first, with its duration.
        calls.findViewById<View>(R.id.historyButton).performClick()
        val history = AppDriver.awaitNext(calls)
        val details = AppDriver.laidOutRows(history.findViewById(R.id.historyRecyclerView), 2).map { it.findViewById<TextView>(R.id.callDetailText).text.toString() }
        // Newest first: the outgoing call, with a duration of 0:0 and one digit, then the older
        // missed call.
        assertTrue(Regex("Outgoing · .+ · 0:0\\d").matches(details[0]) && details[1].startsWith("Missed"))
        // A call in the history opens the contact's calls, whose Call places a call to them; on return the
        // contact's calls and the history list it.
        AppDriver.laidOutRows(history.findViewById(R.id.historyRecyclerView), 2)[0].performClick()
        val contactCalls = AppDriver.awaitNext(history)
        // A call tapped there shows its time and duration.
        AppDriver.laidOutRows(contactCalls.findViewById(R.id.historyRecyclerView), 2)[0].performClick()
        // The selected call's time and duration.
        assertTrue(Regex(".+ · 0:0\\d").matches(contactCalls.findViewById<TextView>(R.id.selectedCallText).text))
        contactCalls.findViewById<View>(R.id.callButton).performClick()
        answeredAndEnded(AppDriver.awaitNext(contactCalls) as VoiceCallActivity)
        showAgain(contactCalls)
        // Waits for three calls in the contact's list: the two placed and the missed one.
        AppDriver.laidOutRows(contactCalls.findViewById(R.id.historyRecyclerView), 3)
        showAgain(history)
        // A history row's Call places a call to that contact at once.
        AppDriver.laidOutRows(history.findViewById(R.id.historyRecyclerView), 3)[0].findViewById<View>(R.id.callActionButton).performClick()
        answeredAndEnded(AppDriver.awaitNext(history) as VoiceCallActivity)
        showAgain(history)
        // Four calls after the third placed.
        AppDriver.laidOutRows(history.findViewById(R.id.historyRecyclerView), 4)
        // Clear, once confirmed, takes every call off the history.
        history.findViewById<View>(R.id.clearButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.waitFor { history.findViewById<View>(R.id.emptyStateText).visibility == View.VISIBLE })
        // The call history table is empty.
        assertEquals(0, runBlocking { database.callHistoryDao().getAllCallHistoryList() }.size)
    }

    @Test
    fun anOutgoingCallMetWithBusyARefusalOrNoAnswerClosesTheCallScreen() {
        val (busyScreen, busyOffer) = aliceCallsBob()
        // CALL_BUSY for the call just placed.
        bobSignals(JSONObject().put("type", "CALL_BUSY").put("call_id", busyOffer.getString("call_id")))
        // The call screen closes.
        assertTrue(AppDriver.waitFor { busyScreen.isFinishing })
        assertEquals("Bob is busy", ShadowToast.getTextOfLatestToast())

        val (declinedScreen, declinedOffer) = aliceCallsBob()
        // CALL_REJECT with "User declined".
        bobSignals(JSONObject().put("type", "CALL_REJECT").put("call_id", declinedOffer.getString("call_id")).put("reason", "User declined"))
        assertTrue(AppDriver.waitFor { declinedScreen.isFinishing })
        assertEquals("Call declined", ShadowToast.getTextOfLatestToast())

        val (unanswered, _) = aliceCallsBob()
        // No signal from Bob: within 45 s the call screen closes as unanswered.
        assertTrue(AppDriver.waitFor(45_000) { unanswered.isFinishing })
        assertEquals("Bob did not answer", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun controlsSentToOneContactAtOnceEachTakeTheirOwnSendCounter() {
        // The chat's messageService sends all three controls.
        val screen = chat() as ChatActivity
        runBlocking {
            // Three controls to Bob at once, on IO threads.
            listOf(
                async(Dispatchers.IO) { screen.messageService.sendReactionMessage(bobId, "m1", "👍", true) },
                async(Dispatchers.IO) { screen.messageService.sendPinMessageBlock(bobId, "m1", true, null) },
                async(Dispatchers.IO) { screen.messageService.sendDeleteMessage(bobId, "m2", null) },
            ).awaitAll()
        }
        // All three open in counter order, so each took its own counter. 0x10 is the reaction,
        // 0x14 the delete, 0x15 the pin.
        assertEquals(listOf(0x10, 0x14, 0x15), bobGetsInOrder(3).map { it[0].code }.sorted())
    }

    /** Main -> Settings -> Stress test: Bob chosen, the scenario run with count messages (and the delay typed, where it asks for one); the screen. */
    private fun runStressTest(scenario: StressScenario, count: Int, delayMs: Long? = null): com.veldato.stresstest.StressTestActivity {
        // Opens the stress test screen from Settings.
        val stress = AppDriver.fromSettings(AppDriver.mainFromStart(), R.id.stressTestRow).first as com.veldato.stresstest.StressTestActivity
        // Waits until Bob is selected as the contact.
        assertTrue(AppDriver.waitFor { stress.selectedContactId == bobId })
        // The spinner position is the scenario's ordinal.
        stress.findViewById<android.widget.Spinner>(R.id.scenarioSpinner).setSelection(scenario.ordinal)
        stress.findViewById<EditText>(R.id.countInput).setText("$count")
        if (delayMs != null) {
            // The delay field is shown only for scenarios that ask for one.
            assertTrue(AppDriver.waitFor { stress.delayInput.visibility == View.VISIBLE })
            stress.delayInput.setText("$delayMs")
        }
        stress.findViewById<View>(R.id.runButton).performClick()
        return stress
    }

    /** Once the counts read summary, the run's log lines. */
    private fun stressLog(stress: android.app.Activity, summary: String, lines: Int): List<String> {
        // Waits up to 20 s for the counts to read the summary.
        assertTrue(AppDriver.waitFor(20_000) { summary in AppDriver.texts(stress) })
        // Waits for that many laid-out log rows and returns their text.
        return AppDriver.laidOutRows(stress.findViewById(R.id.logList), lines).map { (it as TextView).text.toString() }
    }

    @Test
    fun theStressTestSendsABurstToTheContactAndLogsEachDelivery() {
        val stress = runStressTest(StressScenario.BURST, 3)
        assertTrue(bobGetsInOrder(3).all { "stress_" in it && it.trimStart('\u0000').length == 256 })
        // 8 lines: RUN_START, 3 ATTEMPT, 3 DELIVERED and RUN_END.
        val lines = stressLog(stress, "Sent 3 · delivered 3 · failed 0 · in flight 0", 8)
        assertTrue(lines.first().endsWith(" RUN_START BURST") && lines.last().contains(" RUN_END "))
        assertEquals(3 to 3, lines.count { " ATTEMPT cid=stress_" in it } to lines.count { " DELIVERED cid=stress_" in it })
        // Copy puts the counts on the clipboard, and Clear starts a new log.
        AppDriver.press(stress.findViewById(R.id.copyButton))
        // Copy puts the counts line on the clipboard.
        assertEquals("Sent 3 · delivered 3 · failed 0 · in flight 0", AppDriver.copied())
        AppDriver.press(stress.findViewById(R.id.clearButton))
        // Clear empties the log list.
        assertEquals(0, stress.findViewById<RecyclerView>(R.id.logList).adapter!!.itemCount)
        // The counts go back to zero.
        assertTrue("Sent 0 · delivered 0 · failed 0 · in flight 0" in AppDriver.texts(stress))
    }

    @Test
    fun theStressTestsRapidFireSendsOneAfterAnotherTheTypedDelayApart() {
        // 2 messages, 1,500 ms apart.
        val stress = runStressTest(StressScenario.RAPID_FIRE, 2, delayMs = 1_500)
        // Both reach Bob.
        assertEquals(2, bobGetsInOrder(2).count { "stress_" in it })
        // 6 lines: start, 2 attempts, 2 deliveries, end.
        val lines = stressLog(stress, "Sent 2 · delivered 2 · failed 0 · in flight 0", 6)
        val format = java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US)
        // Each line starts with its time as HH:mm:ss.SSS.
        val attempts = lines.filter { " ATTEMPT cid=stress_" in it }.map { format.parse(it.substringBefore(' '))!!.time }
        // The attempts are at least the typed 1,500 ms apart.
        assertTrue(attempts[1] - attempts[0] >= 1_500)
        // Run again, then Stop once the first message is out: the second, due 1.5 s later, is not sent.
        AppDriver.press(stress.findViewById(R.id.runButton))
        // The first message of the second run reaches Bob.
        bobGetsInOrder(1)
        AppDriver.press(stress.findViewById(R.id.stopButton))
        // Stop comes before the second is due, so nothing arrives within 2.5 s.
        assertEquals(null, bobTor.pollIncomingEventBlocking(2_500))
    }

    @Test
    fun theStressTestsConcurrentContactsSendsToEachContactInTurn() {
        addCarol()
        val stress = runStressTest(StressScenario.CONCURRENT_CONTACTS, 2)
        // The message to Bob is "stress_", a word, Bob's row id and one digit, then a space.
        assertTrue(Regex("^\u0000stress_\\w+_${bobId}_\\d ").containsMatchIn(bobGets()))
        // The other turn is Carol's, whose phone holds no keys for her: that send fails.
        val lines = stressLog(stress, "Sent 2 · delivered 1 · failed 1 · in flight 0", 6)
        assertEquals(1 to 1, lines.count { " DELIVERED cid=stress_" in it } to lines.count { " FAILED cid=stress_" in it })
    }

    @Test
    fun theStressTestsRetryStormSendsAgainWhatTheContactHasNotAcknowledged() {
        queueAMessageWhileBobIsAway("are you there")
        // Count 10, but only the one queued message is sent again.
        val stress = runStressTest(StressScenario.RETRY_STORM, 10)
        assertEquals("\u0000are you there", bobGets())
        // 4 lines: start, 1 attempt, 1 delivered, end.
        val lines = stressLog(stress, "Sent 1 · delivered 1 · failed 0 · in flight 0", 4)
        assertTrue(lines.first().endsWith(" RUN_START RETRY_STORM"))
        // A retry's id starts "retry_", not "stress_".
        assertEquals(1 to 1, lines.count { " ATTEMPT cid=retry_" in it } to lines.count { " DELIVERED cid=retry_" in it })
    }
}
