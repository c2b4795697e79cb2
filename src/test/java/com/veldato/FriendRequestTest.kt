/*
 * Drives two sides of a friendship in one Robolectric process. Alice is the app under test,
 * reached through AppDriver screens and the KeyManager singleton. Bob is a second KeyManager with
 * its own context and an OnionTransport on a private OnionNetwork. Bob's side only reads raw
 * frames with bobGets and friendFrame, opens sealed replies with bobOpens, and answers with
 * bobSigned and bobSendsFriendFrame. The tests cover requests sent, accepted, refused, repeated,
 * retried and confirmed, and PIN and invite rotation. They also cover QR invites rendered into
 * camera frames for the scanner, and ending in a key chain both sides chat over.
 */
package com.veldato

import android.util.Base64
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.tasks.CreateAccountTask
import arti.OnionNetwork
import com.veldato.crypto.KeyChainManager
import com.veldato.crypto.KeyManager
import com.veldato.crypto.OnionTransport
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.models.ContactCard
import com.veldato.services.ContactCardManager
import com.veldato.services.FriendRequestEnvelope
import com.veldato.services.FriendRequestService
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.veldato.R
import java.io.File

/**
 * Two phones becoming friends: this app, and Bob's phone played in the same process with his own
 * keys, friend-request onion and messaging onion on the onion stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FriendRequestTest {

    /**
     * The application is shared by both identities: Alice's state uses it directly, and Bob's
     * files live under filesDir/bob-tor, so reset() in setUp and tearDown must clear both.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var bob: KeyManager
    private lateinit var bobTor: OnionTransport
    /**
     * Bob's contact PIN; it is stored in his KeyManager and also written into his card, so
     * requests that Alice seals under it can be opened with FriendRequestEnvelope.pinKey(bobPin).
     */
    private val bobPin = "2468013579"
    /**
     * A getter, not a stored value, so it is built from app.filesDir each time; used when seeding,
     * when starting the listener, and when restarting it after stopHiddenServiceListener.
     */
    private val bobFriendDir get() = File(app.filesDir, "bob-tor/friend_req")

    @Before
    fun setUp() {
        // Clears state left by an earlier test before any identity is created; isolateOnionNetwork
        // is called before either transport exists.
        AppDriver.reset()
        AppDriver.isolateOnionNetwork()
        // Alice is created through the same task the app uses, with username "alice" and password
        // "pw", so alice() afterwards returns a ready KeyManager.
        CreateAccountTask.setUpIdentity(app, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about", "alice", "pw")
        // Bob gets his own KeyManager on a PeerContext named "bob", keeping his keys apart from
        // Alice's singleton; the friend-request onion must be created before bobCard or the
        // seeding below reads it.
        bob = KeyManager(PeerContext(app, "bob"), null).apply {
            initializeFromSeed("legal winner thank year wave sausage worth useful legal winner thank yellow")
            storeUsername("bob")
            createFriendRequestOnion()
            storeContactPin(bobPin)
        }
        // The three hidden-service directories are seeded before startArti and the listeners are
        // pointed at them; the friend_req one is kept in bobFriendDir so tests can stop and
        // restart that listener alone.
        val dir = File(app.filesDir, "bob-tor")
        bob.seedHiddenServiceDir(File(dir, "messaging"), "messaging")
        bob.seedHiddenServiceDir(File(dir, "voice"), "voice")
        bob.seedHiddenServiceDir(bobFriendDir, "friend_req")
        // Bob's transport runs on its own OnionNetwork instance; the messaging and voice listeners
        // are tied to his encryption public key, and the friend-request listener is started
        // separately so it can be taken down without the others.
        bobTor = OnionTransport(OnionNetwork()).apply {
            startArti(dir.path)
            startListeners(File(dir, "messaging").path, File(dir, "voice").path, bob.encryptionPublicKey)
            startHiddenServiceListener(bobFriendDir.path)
        }
        // Alice's Tor service starts last, after Bob's onions exist, so her first sends can reach
        // them.
        AppDriver.startTorService()
    }

    @After
    fun tearDown() {
        // Bob's transport is shut down before the shared reset so it is not left running into the
        // next test.
        bobTor.shutdownArti()
        AppDriver.reset()
    }

    /**
     * Re-fetched on every call instead of cached, so tests see the values after PIN or onion
     * rotation.
     */
    private fun alice() = KeyManager.getInstance(app)

    /**
     * Opens Alice's database with her passphrase; contactBob and the retry-row lookup read through
     * it.
     */
    private fun database() = VeldaToDatabase.getInstance(app, alice().getDatabasePassphrase())

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun unb64(text: String) = Base64.decode(text, Base64.NO_WRAP)

    /**
     * Bob's card as his app would send it: his four keys, his address and both onions. The `!!`
     * makes it throw if either onion is missing, so it is only valid after setUp.
     */
    private fun bobCard() = ContactCard(
        "bob", bob.solanaPublicKey, bob.encryptionPublicKey, bob.kyberPublicKey, bob.solanaAddress, bob.friendRequestOnion!!,
        bob.messagingOnion!!, "", bobPin, "00", "", 0,
    )

    /** The next frame on Bob's onions of the given kind; others (a contact-list note) are passed by. */
    private fun bobGets(kind: Int, timeoutMs: Long = 20_000): ByteArray {
        // Each poll that returns a frame of another kind sets next to null again, so that frame is
        // consumed and dropped; the wait fails the assertion after timeoutMs with no matching
        // frame.
        var next: ByteArray? = null
        assertTrue(AppDriver.waitFor(timeoutMs) { next = bobTor.pollIncomingEventBlocking(50)?.takeIf { it[1].toInt() == kind }; next != null })
        return next!!
    }

    /** What a friend-request frame carries after phase ‖ attempt id: (phase, payload). */
    private fun friendFrame(frame: ByteArray): Pair<Int, ByteArray> {
        // Bytes 11 and 12 are a big-endian length of the attempt id, masked with 0xFF so a
        // negative byte counts as 0–255. For example, bytes 0x00 0x0B give an 11-byte id and a
        // payload starting at index 24.
        val idLength = ((frame[11].toInt() and 0xFF) shl 8) or (frame[12].toInt() and 0xFF)
        // Byte 10 is read as the phase without masking; the tests expect 1 or 2 there.
        return frame[10].toInt() to frame.copyOfRange(13 + idLength, frame.size)
    }

    /** Bob's app opening a reply sealed to him: the signed inner JSON, its signature checked. */
    private fun bobOpens(payload: ByteArray): JSONObject {
        // The payload is sealed to Bob's encryption key; the `!!` fails the test if it does not
        // open.
        val outer = JSONObject(RustBridge.decryptSealedMessage(payload, bob.encryptionKeyBytes)!!)
        val signed = unb64(outer.getString("signed_payload"))
        // The signature is checked against the key named inside the same message, so this proves
        // the reply is intact under that key, not who holds it.
        assertTrue(RustBridge.verifySignature(signed, unb64(outer.getString("signature")), unb64(outer.getString("ed25519_public_key"))))
        return JSONObject(String(signed))
    }

    /**
     * The outer JSON repeats the inner fields and always names Bob's signing public key. The
     * signature is made with key, so passing any other key gives a signature that does not match
     * the key it names. The result is encrypted to Alice's encryption key.
     */
    private fun bobSigned(json: JSONObject, key: ByteArray = bob.signingKeyBytes): ByteArray {
        val bytes = json.toString().toByteArray()
        val outer = JSONObject(json.toString()).put("ed25519_public_key", b64(bob.signingPublicKey))
            .put("signature", b64(RustBridge.signData(bytes, key))).put("signed_payload", b64(bytes))
        return RustBridge.encryptMessage(outer.toString(), alice().encryptionPublicKey)!!
    }

    /**
     * Every frame Bob sends carries the attempt id "bob-attempt" and must be ACCEPTED by the
     * transport, or the test fails at the send.
     */
    private fun bobSendsFriendFrame(phase: Int, payload: ByteArray) =
        assertEquals(RustBridge.FriendRequestSendResult.ACCEPTED, bobTor.sendFriendRequest(alice().friendRequestOnion!!, phase, payload, "bob-attempt"))

    /** Bob's Phase 1 request to us, sealed under the PIN he was given. */
    private fun bobRequest(pin: String?): ByteArray {
        // A null PIN seals the envelope under a fixed text of 32 "0" characters instead of a key
        // derived from a PIN. The Phase 1 payload is then bound to the onion public key derived
        // from Alice's friend-request onion.
        val envelope = FriendRequestEnvelope.build(pin?.let(FriendRequestEnvelope::pinKey) ?: "0".repeat(32), bobCard().toJson())
        return ContactCardManager(app).buildPhase1Payload(envelope, b64(RustBridge.onionPublicKey(alice().friendRequestOnion!!)!!))
    }

    /**
     * Bob is found in Alice's database by his X25519 key in Base64, the form the contact rows
     * store; this is null until her side creates him.
     */
    private fun contactBob(): Contact? = runBlocking(kotlinx.coroutines.Dispatchers.IO) { database().contactDao().getContactByX25519PublicKey(b64(bob.encryptionPublicKey)) }

    /** The contact is confirmed with a key chain: a message goes from the chat to Bob and one of his back. */
    private fun chatWithBob(secret: ByteArray) {
        // The chain is Bob's view: its receive key opens what Alice sends and its send key seals
        // his reply, both at index 0. The secret must be the one both sides hold, otherwise
        // decryption fails.
        val chain = KeyChainManager.newKeyChain(0, secret, bob.encryptionPublicKey, alice().encryptionPublicKey)
        val chat = AppDriver.chatFromMain()
        chat.findViewById<EditText>(R.id.messageInput).setText("hello bob")
        chat.findViewById<View>(R.id.sendButtonIcon).performClick()
        val frame = bobGets(OnionTransport.KIND_MESSAGE)
        val ciphertext = frame.copyOfRange(10 + 33, frame.size)
        assertEquals("\u0000hello bob", RustBridge.decryptMessageWithEvolution(ciphertext, unb64(chain.receiveChainKeyBase64), 0)!!.plaintext)

        val reply = RustBridge.encryptMessageWithEvolution("\u0000hi alice", unb64(chain.sendChainKeyBase64), 0).ciphertext
        var sent = false
        // The blocking send runs on its own thread and is joined for up to 20 s; if it has not
        // finished by then, sent stays false and the next assertion fails.
        Thread { sent = bobTor.sendMessageBlob(alice().messagingOnion!!, reply, 3) }.apply { start(); join(20_000) }
        assertTrue(sent)
        assertTrue(AppDriver.waitFor { "hi alice" in AppDriver.texts(chat) })
    }

    /** From the app's start: Main -> new -> Add friend, the invite text (and typed PIN) entered and sent. */
    private fun addFriendSends(invite: String, typedPin: String = ""): Pair<android.app.Activity, android.app.Activity> {
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.newButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Add friend")
        val addFriend = AppDriver.awaitNext(main)
        addFriend.findViewById<EditText>(R.id.cidInput).setText(invite)
        // Each typed digit goes into pinBox1, pinBox2, … looked up by resource name; the default
        // empty PIN types nothing, so the invite text alone must carry any PIN.
        typedPin.forEachIndexed { i, digit ->
            addFriend.findViewById<EditText>(addFriend.resources.getIdentifier("pinBox${i + 1}", "id", app.packageName)).setText(digit.toString())
        }
        addFriend.findViewById<View>(R.id.sendButton).performClick()
        return main to addFriend
    }

    @Test
    fun aRequestSentWithTheFriendsPinIsAcceptedConfirmedAndTheyChat() {
        // Alice's side: the invite names Bob's friend-request onion, and his PIN is typed into the
        // boxes.
        val (main, addFriend) = addFriendSends("bob@${bob.friendRequestOnion}", bobPin)

        // Bob's phone opens the request with his PIN and finds Alice's card.
        val (phase, request) = friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST))
        assertEquals(1, phase)
        // Phase 1 is opened in two layers: the sealed layer with Bob's friend-request key, then
        // the envelope, after Base64 decoding, with the key derived from his PIN.
        val envelope = FriendRequestEnvelope.fromBytes(unb64(RustBridge.decryptSealedMessage(request, bob.getFriendRequestKeyBytes())!!))!!
        val aliceCard = ContactCard.fromJson(envelope.open(FriendRequestEnvelope.pinKey(bobPin)))!!
        assertEquals("alice", aliceCard.displayName)
        assertTrue(aliceCard.x25519PublicKey.contentEquals(alice().encryptionPublicKey))
        // Listed as sending until the attempt ends, then as pending until the acceptance comes.
        assertTrue(AppDriver.waitFor { FriendRequestService.getInstance(app).pendingRequests().single().status == "pending" })

        // Bob accepts: Phase 2 with a Kyber ciphertext, signed, sealed to Alice.
        val hybrid = RustBridge.hybridEncapsulate(aliceCard.x25519PublicKey, aliceCard.kyberPublicKey)
        val acceptance = JSONObject().put("contact_card", JSONObject(bobCard().toJson()))
            .put("kyber_ciphertext", b64(hybrid.copyOfRange(64, hybrid.size))).put("phase", 2)
        bobSendsFriendFrame(2, bobSigned(acceptance))

        // Alice's phone completes with Phase 3 and confirms Bob.
        val (confirmationPhase, confirmation) = friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST))
        assertEquals(2, confirmationPhase)
        val inner = bobOpens(confirmation)
        assertEquals(3, inner.getInt("phase"))
        assertEquals(alice().friendRequestOnion, inner.getJSONObject("contact_card").getString("friend_request_onion"))
        assertTrue(AppDriver.waitFor { contactBob()?.friendshipStatus == "CONFIRMED" })
        assertTrue(AppDriver.waitFor { FriendRequestService.getInstance(app).pendingRequests().isEmpty() })
        // The messaging onion stored for Bob comes from the card in his acceptance; chatWithBob
        // later sends to it.
        assertEquals(bob.messagingOnion, contactBob()!!.messagingOnion)
        // Add friend, still open, gives way to Main (brought back as Android does), which shows its contacts: Bob.
        assertTrue(AppDriver.waitFor { addFriend.isFinishing })
        // Main is brought back by handing it the intent the app last started, as Android would
        // deliver it to the existing screen.
        android.app.Instrumentation().callActivityOnNewIntent(main, shadowOf(app).nextStartedActivity)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contactsPanel).visibility)
        val row = AppDriver.laidOutRows(main.findViewById(R.id.contactsRecyclerView), 1)[0]
        assertEquals("bob", row.findViewById<android.widget.TextView>(R.id.contactName).text.toString())

        chatWithBob(hybrid.copyOfRange(0, 64))
    }

    /** From the app's start: Main's requests tab (where a request may then arrive), its first row as laid out on a phone screen. */
    private fun firstRequestRow(arrives: () -> Unit = {}): View {
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.requestsTab).performClick()
        arrives()
        return AppDriver.laidOutRows(main.findViewById(R.id.requestsRecyclerView), 1)[0]
    }

    @Test
    fun aRequestFromAFriendIsListedAcceptedFromTheRequestsTabAndConfirmedByTheirPhase3() {
        // The request arrives while the requests tab is open, and the list shows it.
        val row = firstRequestRow { bobSendsFriendFrame(1, bobRequest(alice().contactPin)) }
        assertEquals("bob", row.findViewById<android.widget.TextView>(R.id.requestName).text)
        row.findViewById<View>(R.id.acceptButton).performClick()

        // Bob's phone gets the signed acceptance and the Kyber ciphertext for his key.
        val (phase, acceptance) = friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST))
        assertEquals(2, phase)
        val inner = bobOpens(acceptance)
        assertEquals(2, inner.getInt("phase"))
        // Bob decapsulates with both his X25519 and Kyber private keys; the result must equal
        // Alice's secret for chatWithBob to pass.
        val secret = RustBridge.hybridDecapsulate(unb64(inner.getString("kyber_ciphertext")), bob.encryptionKeyBytes, bob.kyberKeyBytes)!!
        // Accepting alone does not add Bob as a contact on Alice's side; he is only added once his
        // Phase 3 arrives below.
        assertNull(contactBob())

        // Bob completes with Phase 3; Alice's phone makes him a confirmed contact.
        bobSendsFriendFrame(2, bobSigned(JSONObject().put("contact_card", JSONObject(bobCard().toJson())).put("phase", 3)))
        assertTrue(AppDriver.waitFor { contactBob()?.friendshipStatus == "CONFIRMED" })
        assertTrue(AppDriver.waitFor { FriendRequestService.getInstance(app).pendingRequests().isEmpty() })

        chatWithBob(secret)
    }

    @Test
    fun requestsUnderAWrongOrNoPinAreRefusedAResentOneIsListedOnceAndADeclineRemovesIt() {
        // A wrong PIN and no PIN are both expected to be refused, counted as exactly two "refused"
        // log lines on TorService, with nothing listed.
        bobSendsFriendFrame(1, bobRequest("1111111111"))
        bobSendsFriendFrame(1, bobRequest(null))
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").count { "refused" in it.msg } == 2 })
        assertTrue(FriendRequestService.getInstance(app).pendingRequests().isEmpty())

        val request = bobRequest(alice().contactPin)
        bobSendsFriendFrame(1, request)
        // The same Phase 1 bytes are sent twice: the second is expected to be logged as already
        // received and not listed again.
        bobSendsFriendFrame(1, request)
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").any { "already received" in it.msg } })
        assertEquals(1, FriendRequestService.getInstance(app).pendingRequests().size)
        // One PIN decryption in all: neither the two refused requests nor the repeat add to
        // Alice's count.
        assertEquals(1, alice().pinDecryptCount)

        // Declining from the requests tab removes the request and adds no contact.
        firstRequestRow().findViewById<View>(R.id.declineButton).performClick()
        assertTrue(FriendRequestService.getInstance(app).pendingRequests().isEmpty())
        assertNull(contactBob())
    }

    @Test
    fun repliesOutOfPhaseOrOrderOrUnderAForgedSignatureAreDropped() {
        // An acceptance of a request we never sent, and a confirmation of an acceptance we never sent.
        bobSendsFriendFrame(2, bobSigned(JSONObject().put("contact_card", JSONObject(bobCard().toJson())).put("phase", 2)))
        bobSendsFriendFrame(2, bobSigned(JSONObject().put("contact_card", JSONObject(bobCard().toJson())).put("phase", 3)))
        // One signed with another key than the one it names.
        bobSendsFriendFrame(2, bobSigned(JSONObject().put("contact_card", JSONObject(bobCard().toJson())).put("phase", 2), ByteArray(64) { 7 }))
        assertTrue(AppDriver.waitFor {
            val messages = ShadowLog.getLogsForTag("TorService").map { it.msg }
            "Acceptance for a request we did not send dropped" in messages && "Confirmation for no acceptance of ours dropped" in messages &&
                "Friend-request reply with a bad signature dropped" in messages
        })
        assertNull(contactBob())
    }

    @Test
    fun aRequestSentWhileTheFriendIsAwayGoesOutByTheRetryWorkerWhenTheyAreBack() {
        // Bob's friend-request onion is taken down before Alice sends, so the first delivery fails
        // and the retry worker takes over.
        bobTor.stopHiddenServiceListener()
        addFriendSends("bob@${bob.friendRequestOnion}@$bobPin@tok00")
        // Up to 60 s is allowed for the first attempt to fail and the worker to log its
        // dispatcher; no frame may reach Bob meanwhile.
        assertTrue(AppDriver.waitFor(60_000) { ShadowLog.getLogsForTag("FriendRequestWorker").any { "Dispatcher scheduled" in it.msg } })
        assertNull(bobTor.pollIncomingEventBlocking(500))

        bobTor.startHiddenServiceListener(bobFriendDir.path)
        // The dispatcher's next run is a minute away.
        val frame = AppDriver.awaitDelayedWork(System.currentTimeMillis(), 61_000) { bobTor.pollIncomingEventBlocking(50) }!!
        val (phase, request) = friendFrame(frame)
        assertEquals(1, phase)
        val envelope = FriendRequestEnvelope.fromBytes(unb64(RustBridge.decryptSealedMessage(request, bob.getFriendRequestKeyBytes())!!))!!
        assertEquals("alice", ContactCard.fromJson(envelope.open(FriendRequestEnvelope.pinKey(bobPin)))!!.displayName)
    }
    /** A camera frame (Y plane only, as CameraX hands it over) that shows bitmap in its middle on white. */
    private fun cameraFrame(bitmap: android.graphics.Bitmap, width: Int, height: Int): androidx.camera.core.ImageProxy {
        // Every Y byte starts at -1, that is 0xFF, full brightness, so the area outside the bitmap
        // reads as white.
        val y = ByteArray(width * height) { -1 }
        // The bitmap is centred; a 512-pixel QR in a 1280×960 frame starts at column 384 and row
        // 224. A bitmap larger than the frame would give negative offsets and write out of range.
        val left = (width - bitmap.width) / 2
        val top = (height - bitmap.height) / 2
        for (row in 0 until bitmap.height) for (col in 0 until bitmap.width) {
            val p = bitmap.getPixel(col, row)
            // Brightness is a weighted sum of red, green and blue divided by 1000. A white pixel
            // gives 255, stored as byte -1 like the background, and a black pixel gives 0.
            y[(top + row) * width + left + col] = ((android.graphics.Color.red(p) * 299 + android.graphics.Color.green(p) * 587 + android.graphics.Color.blue(p) * 114) / 1000).toByte()
        }
        // A single plane whose row stride equals the width and pixel stride is 1, so rows are
        // packed back to back in the wrapped array.
        val plane = object : androidx.camera.core.ImageProxy.PlaneProxy {
            override fun getRowStride() = width
            override fun getPixelStride() = 1
            override fun getBuffer(): java.nio.ByteBuffer = java.nio.ByteBuffer.wrap(y)
        }
        return object : androidx.camera.core.ImageProxy {
            override fun getWidth() = width
            override fun getHeight() = height
            override fun getPlanes() = arrayOf<androidx.camera.core.ImageProxy.PlaneProxy>(plane)
            override fun getImageInfo() = androidx.camera.core.ImageInfo { 0 }
            /**
             * Closing does nothing; the frame holds no resources of its own.
             */
            override fun close() {}
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theIdentityScreensInviteQrWithItsCountdownIsReadBackByTheScannerFromACameraFrameANewRootIdentityIsRefusedAndItsBarLeadsToMainsContacts() {
        // The identity screen is reached from Main's wallet button; its QR is drawn
        // asynchronously, hence the wait for a drawable.
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.navWallet).performClick()
        val identity = AppDriver.follow(main)
        val qr = identity.findViewById<android.widget.ImageView>(R.id.qrCodeImage)
        assertTrue(AppDriver.waitFor { qr.drawable != null })
        // A freshly created invite reads just under 24 hours.
        assertTrue(identity.findViewById<android.widget.TextView>(R.id.expiryText).text.startsWith("Expires 23h 59m"))
        // A new root identity is refused while this one stands.
        val onion = alice().friendRequestOnion
        identity.findViewById<View>(R.id.newIdentityButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "For security, use Wipe Account before creating a new root identity." })
        assertEquals(onion, alice().friendRequestOnion)
        // Its bar's Contacts leaves it for Main, brought back on its contacts.
        identity.findViewById<View>(R.id.navContacts).performClick()
        assertTrue(identity.isFinishing)
        android.app.Instrumentation().callActivityOnNewIntent(main, shadowOf(app).nextStartedActivity)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contactsPanel).visibility)

        val scanner = scannerFromAddFriend(main).second
        // The scanner's analyzer is fed the identity screen's own QR bitmap inside a 1280×960
        // frame, as the camera would hand it over.
        scanner.analyzer.analyze(cameraFrame((qr.drawable as android.graphics.drawable.BitmapDrawable).bitmap, 1280, 960))
        AppDriver.idle()
        val invite = shadowOf(scanner).resultIntent.getStringExtra("SCAN_RESULT")!!
        // The invite carries an expiry 86,400,000 ms, one day, after the PIN rotation time,
        // written after "exp". The whole string joins name, onion, PIN, expiry and token with "@"
        // after the "sl1:" prefix.
        val expiry = alice().pinRotationTimestamp + 86_400_000L
        assertEquals("sl1:alice@${alice().friendRequestOnion}@${alice().contactPin}@exp$expiry@tok${alice().inviteToken}", invite)
    }
    @Test
    fun aPinUsedUpAsTheQrSettingsSayIsReplacedWhenTheIdentityScreenOpensAndStillOpensRequestsAsThePreviousOne() {
        val main = AppDriver.mainFromStart()
        val qrSettings = AppDriver.fromSettings(main, R.id.qrSettingsRow).first
        // One use and a lifetime setting of 2. After rotation the new PIN shows "1h 59m", just
        // under two hours.
        qrSettings.findViewById<com.google.android.material.slider.Slider>(R.id.usesSlider).value = 1f
        qrSettings.findViewById<com.google.android.material.slider.Slider>(R.id.lifetimeSlider).value = 2f
        val usedPin = alice().contactPin!!
        // One request opened under the current PIN uses up its single allowed use.
        bobSendsFriendFrame(1, bobRequest(usedPin))
        assertTrue(AppDriver.waitFor { alice().pinDecryptCount == 1 })

        main.findViewById<View>(R.id.navWallet).performClick()
        val identity = AppDriver.follow(main)
        // Opening the identity screen replaces the spent PIN and resets the decrypt count to 0.
        assertTrue(AppDriver.waitFor { alice().contactPin != usedPin && alice().pinDecryptCount == 0 })
        assertTrue(AppDriver.waitFor { identity.findViewById<android.widget.TextView>(R.id.expiryText).text.startsWith("Expires 1h 59m") })

        // The first request is removed so the resend below is not taken as a repeat of one already
        // listed.
        FriendRequestService.getInstance(app).removeRequest(FriendRequestService.getInstance(app).pendingRequests().single().requestId)
        // Sealed under the replaced PIN, the request is still listed, so the previous PIN keeps
        // opening requests after rotation.
        bobSendsFriendFrame(1, bobRequest(usedPin))
        assertTrue(AppDriver.waitFor { FriendRequestService.getInstance(app).pendingRequests().size == 1 })
    }

    @Test
    fun aConfirmationThatDidNotArriveIsSentAgainUnchangedWhenTheAcceptanceComesAgain() {
        addFriendSends("sl1:bob@${bob.friendRequestOnion}@$bobPin@tok00")
        // Alice's Phase 1 is read and discarded; only her later Phase 3 is checked.
        friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST))

        // Bob's acceptance arrives while his friend onion is down: the confirmation is kept, not delivered.
        val acceptance = bobSigned(JSONObject().put("contact_card", JSONObject(bobCard().toJson())).put("phase", 2))
        // Bob's friend onion is down when his acceptance reaches Alice, so her Phase 3 fails, is
        // logged and stored, and Bob stays PENDING_SENT.
        bobTor.stopHiddenServiceListener()
        bobSendsFriendFrame(2, acceptance)
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").any { "Phase 3 not delivered" in it.msg } })
        assertEquals("PENDING_SENT", contactBob()!!.friendshipStatus)

        // His app sends the same acceptance again: the stored confirmation goes out, byte for byte.
        bobTor.startHiddenServiceListener(bobFriendDir.path)
        // The identical acceptance bytes are sent again; Alice's stored Phase 3 is expected to go
        // out this time.
        bobSendsFriendFrame(2, acceptance)
        val (_, confirmation) = friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST))
        assertEquals(3, bobOpens(confirmation).getInt("phase"))
        assertTrue(AppDriver.waitFor { contactBob()?.friendshipStatus == "CONFIRMED" })
        // The retry map in shared preferences holds exactly one entry, whose value is the id of
        // the pending-request row.
        val row = runBlocking { database().pendingFriendRequestDao().getById(app.getSharedPreferences("friend_request_retry_map", 0).all.values.single() as Long)!! }
        assertTrue(row.isCompleted && row.phase == 3)
        // The stored payload equals the delivered confirmation byte for byte, so the resend reused
        // it instead of building a new one; the contact count of 1 shows no duplicate was made.
        assertEquals(b64(confirmation), row.phase2PayloadBase64)
        assertEquals(1, runBlocking { database().contactDao().getAllContacts() }.size)
    }
    @Test
    fun whenTheInvitesTimeRunsOutTheFriendIdentityIsReplacedAndTheQrShowsTheNewOne() {
        // Sets the rotation time so the one-day invite lifetime runs out three seconds from now.
        alice().storePinRotationTimestamp(System.currentTimeMillis() - 86_400_000L + 3_000L)
        val oldOnion = alice().friendRequestOnion
        val oldPin = alice().contactPin
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.navWallet).performClick()
        val identity = AppDriver.follow(main)
        val label = identity.findViewById<android.widget.TextView>(R.id.expiryText)
        assertTrue(AppDriver.waitFor { label.text.matches(Regex("Expires [1-3]s")) })

        // Advancing the main looper 4 s moves past expiry, so the screen's countdown triggers the
        // replacement.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        // Both the stored friend-request onion and the identity screen's cached copy must change,
        // so the QR shows the new identity.
        assertTrue(AppDriver.waitFor { alice().friendRequestOnion != oldOnion && WalletIdentityActivity.cachedFriendRequestOnion == alice().friendRequestOnion })
        // Expiry replaces the PIN without keeping the old one as previous, unlike the used-up
        // case, where the old PIN still opened requests.
        assertTrue(alice().contactPin != oldPin && alice().previousContactPin == null)
        assertTrue(label.text.startsWith("Expires 23h 59m"))
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anInviteQrScannedOnAddFriendIsSentAtOnceAndMainShowsTheRequest() {
        // The invite names "bob", so no name is asked for and the request goes out as soon as the
        // scan result returns.
        val addFriend = scanOnAddFriend("sl1:bob@${bob.friendRequestOnion}@$bobPin@tok00")
        val (phase, request) = friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST))
        assertEquals(1, phase)
        val envelope = FriendRequestEnvelope.fromBytes(unb64(RustBridge.decryptSealedMessage(request, bob.getFriendRequestKeyBytes())!!))!!
        assertEquals("alice", ContactCard.fromJson(envelope.open(FriendRequestEnvelope.pinKey(bobPin)))!!.displayName)
        // The screen started after Add friend must show the request to "bob" with the requests
        // panel visible.
        val requests = AppDriver.awaitNext(addFriend)
        assertTrue(AppDriver.waitFor { "bob" in AppDriver.texts(requests) && requests.findViewById<View>(R.id.requestsPanel).visibility == View.VISIBLE })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aScannedInviteThatNamesNobodyAsksForTheFriendsNameFirst() {
        // An invite without a name before the onion makes Add friend ask for one; the name typed
        // into that dialog is what the request list shows.
        val addFriend = scanOnAddFriend("sl1:${bob.friendRequestOnion}@$bobPin@tok00")
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        AppDriver.first<android.widget.EditText>(dialog.window!!.decorView)!!.setText("Bobby")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(1, friendFrame(bobGets(OnionTransport.KIND_FRIEND_REQUEST)).first)
        val requests = AppDriver.awaitNext(addFriend)
        assertTrue(AppDriver.waitFor { "Bobby" in AppDriver.texts(requests) })
    }

    /** Main -> New -> Add friend -> scan: Add friend and the scanner it opened. */
    private fun scannerFromAddFriend(main: android.app.Activity): Pair<android.app.Activity, QRScannerActivity> {
        main.findViewById<View>(R.id.newButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Add friend")
        val addFriend = AppDriver.awaitNext(main)
        addFriend.findViewById<View>(R.id.scanButton).performClick()
        // The scan button's next started activity is taken as the scanner; the cast fails the test
        // if another screen opens.
        return addFriend to AppDriver.follow(addFriend) as QRScannerActivity
    }

    /** Main -> New -> Add friend -> scan: the scanner reads the QR of invite from a camera frame and hands it back. */
    private fun scanOnAddFriend(invite: String): android.app.Activity {
        val (addFriend, scanner) = scannerFromAddFriend(AppDriver.mainFromStart())
        // The scanner's own intent is kept so its result can be delivered back to Add friend as
        // the answer to that request.
        val scan = scanner.intent
        // The QR is drawn by the app's own generator, 512 pixels wide, so the scanner reads the
        // same style as on the identity screen.
        val qr = com.veldato.utils.BrandedQrGenerator.generate(app, com.veldato.utils.BrandedQrGenerator.QrOptions(invite, 512, false, "0/5", null, true, 0f, 64, null))
        scanner.analyzer.analyze(cameraFrame(qr, 1280, 960))
        AppDriver.idle()
        // Robolectric does not route results between screens on its own, so the scanner's result
        // code and intent are handed to Add friend by hand.
        shadowOf(addFriend).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return addFriend
    }
}
