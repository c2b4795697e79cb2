/*
 * Runs Tor as an Android service and routes what arrives over it. Starting moves torState through
 * STARTING and BOOTSTRAPPING to RUNNING or ERROR, and the shared TransportGate opens only once
 * bootstrap reaches 100; restarts close the gate first, and five restarts within ten minutes set a
 * quarantine that static callers can read. Network events from NetworkWatcher are queued, then
 * drained on the main thread, which opens or closes the gate and launches rebinds, NEWNYM requests
 * and delayed retries on serviceScope. Inbound pings, messages, voice packets, taps, pongs and
 * ACKs are parsed from fixed byte layouts, matched to a contact by X25519 key, stored and
 * acknowledged.
 */
package com.veldato.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import app.tor.AirplaneModeChangedEvent
import app.tor.CapabilitiesChangedEvent
import app.tor.DozeRecoveryEvent
import app.tor.NetworkAvailableEvent
import app.tor.NetworkEvent
import app.tor.NetworkLostEvent
import app.tor.NetworkWatcher
import app.tor.TorRehydrator
import app.tor.TransportGate
import com.veldato.crypto.TorManager
import com.veldato.crypto.KeyManager
import com.veldato.crypto.NLx402Manager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.ChatActivity
import com.veldato.MainActivity
import com.veldato.NotificationsActivity
import org.veldato.R
import com.veldato.database.dao.PendingFriendRequestDao
import com.veldato.database.entities.Contact
import com.veldato.database.entities.PingInbox
import com.veldato.database.entities.ReceivedId
import com.veldato.database.entities.SkippedMessageKey
import com.veldato.database.entities.ed25519PublicKeyBytes
import com.veldato.database.entities.receiveChainKeyBytes
import com.veldato.database.entities.x25519PublicKeyBytes
import com.veldato.workers.FriendRequestBackoff
import com.veldato.workers.FriendRequestWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.nio.ByteBuffer
import com.veldato.crypto.OnionTransport
import com.veldato.voice.VoiceCallManager
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.UUID
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Keeps Tor running for the app: starts it through TorManager, tracks its state, holds the
 * transport gate that sends wait on, reacts to network changes (NetworkWatcher), and polls the
 * inbound events of the hidden services, handing each kind to its handler.
 */
class TorService : Service() {
    /**
     * RUNNING is set only when bootstrap reaches 100 within BOOTSTRAP_TIMEOUT_MS. OFF, STOPPING
     * and ERROR all let startTor begin a new start.
     */
    enum class TorState { OFF, STARTING, BOOTSTRAPPING, RUNNING, STOPPING, ERROR }

    class DuplicateMessageException(val messageId: String) : Exception("Duplicate message $messageId")

    class PersistedPhase3Attempt(val row: com.veldato.database.entities.PendingFriendRequest, val leaseToken: String)

    /**
     * SupervisorJob keeps one failed child, such as a handler or the poller, from cancelling the
     * others. The IO dispatcher carries the blocking database, RustBridge and startBlocking calls.
     * onDestroy cancels this scope, which ends every job launched in it.
     */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val friendRequestProcessingMutex = Mutex()
    /**
     * Creates the companion's transportGate when it is still unset. The service and the static
     * friend-request sender therefore wait on the same gate object.
     */
    val gate: TransportGate get() = transportGate ?: TransportGate().also { transportGate = it }
    /**
     * Built on first use. Its callback republishes the hidden services through restartListeners,
     * and it runs its work in serviceScope.
     */
    val rehydrator by lazy { TorRehydrator({ restartListeners("network change") }, serviceScope) }

    @Volatile var torState: TorState = TorState.OFF
        private set
    /**
     * Wall-clock time of the last network change, exposed through getLastNetworkChangeMs. It stays
     * 0 until the first change.
     */
    @Volatile var lastNetworkChangeMs: Long = 0L
    @Volatile var lastDebouncedNewnymMs: Long = 0L

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The watcher's callback thread adds events and the main thread drains them in
     * handleNetworkEvents. A concurrent queue is used for that reason, and events are handled in
     * arrival order.
     */
    private val networkEvents = ConcurrentLinkedQueue<NetworkEvent>()
    private var networkWatcher: NetworkWatcher? = null
    /**
     * At most one inbound poller runs at a time. restartTor cancels it before stopping Tor.
     */
    private var pollerJob: Job? = null
    /**
     * Kept so that restartTor can cancel a start that is still bootstrapping.
     */
    private var startJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Set first, so that companion lookups such as getCurrentTorState and
        // ensureSocksProxyRunning2 see this service before any event arrives.
        instance = this
        networkWatcher = NetworkWatcher(this) { event ->
            networkEvents.add(event)
            // One task is posted per event, but a single drain empties the whole queue. A later
            // task can therefore find the queue empty and return at once.
            mainHandler.post(TorServiceTask(this, 5))
        }.also { it.start() }
        // Runs for the life of the service; serviceScope.cancel in onDestroy ends it.
        serviceScope.launch { collectDeviceProtectionGate(com.veldato.utils.DeviceProtectionGate.getInstance(this@TorService), this@TorService) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Tor is not started inline here; the start is posted to the main looper. START_STICKY
        // asks the system to recreate the service if it is killed.
        mainHandler.post(TorServiceTask(this, 3))
        return START_STICKY
    }

    override fun onDestroy() {
        // Teardown order: stop the watcher so no new events are queued, then close the gate so
        // waiting senders don't proceed. The poller is cancelled before Tor stops, and the scope
        // is cancelled last.
        networkWatcher?.stop()
        torState = TorState.STOPPING
        gate.close("service destroyed")
        pollerJob?.cancel()
        TorManager.getInstance(this).stopBlocking()
        torState = TorState.OFF
        serviceScope.cancel()
        // Cleared only while it still points here, so a newer instance created meanwhile is not
        // dropped.
        if (instance === this) instance = null
        super.onDestroy()
    }

    /** Starts Tor unless it is starting or running: STARTING, BOOTSTRAPPING, then RUNNING. */
    fun startTor() {
        // Repeated calls during a start or while running do nothing. This makes the many posted
        // start tasks harmless.
        if (torState == TorState.STARTING || torState == TorState.BOOTSTRAPPING || torState == TorState.RUNNING) return
        torState = TorState.STARTING
        // Closed before the launch, so sends queued during bootstrap wait rather than fail.
        gate.close("starting")
        startJob = serviceScope.launch {
            torState = TorState.BOOTSTRAPPING
            val started = TorManager.getInstance(this@TorService).startBlocking()
            var waited = 0L
            // Polls every 250 ms, so BOOTSTRAP_TIMEOUT_MS of 120000 allows at most 480 checks.
            // When startBlocking returns false, the loop is skipped entirely.
            while (started && RustBridge.getBootstrapStatus() < 100 && waited < BOOTSTRAP_TIMEOUT_MS) {
                delay(250)
                waited += 250
            }
            // Status is read again after the loop. For example, bootstrap stuck at 95 after 120 s
            // leads to ERROR with the gate left closed, and a later startTor may try again.
            if (!started || RustBridge.getBootstrapStatus() < 100) {
                Log.e(TAG, "Tor did not start")
                torState = TorState.ERROR
                return@launch
            }
            torState = TorState.RUNNING
            // The gate opens only after torState is RUNNING, so a sender released by the gate
            // never sees an earlier state.
            gate.open()
            startInboundPoller()
            // Messages left waiting while Tor was down go out now.
            launch { flushPendingInBackground("tor running") }
            // Each health run checks bootstrap and requests a NEWNYM when the last Tor proof is
            // older than STALE_PROOF_MS, which is 15 minutes.
            runPoller("health", HEALTH_INTERVAL_MS) {
                testSocksConnectivity()
                if (System.currentTimeMillis() - RustBridge.getLastTorProofMs() > STALE_PROOF_MS) sendHealthNewnym()
            }
        }
    }

    private fun startInboundPoller() {
        // If the previous poller is still active it is kept, so two pollers never run side by
        // side.
        if (pollerJob?.isActive == true) return
        pollerJob = serviceScope.launch { runInboundEventPoller() }
    }

    /** Stops and starts Tor again; sends wait on the gate meanwhile. */
    suspend fun restartTor(reason: String) {
        Log.w(TAG, "Restarting Tor: $reason")
        // Called first so this restart counts toward the quarantine window even if a later step
        // throws.
        quarantineIfRestartingTooOften()
        // The gate closes before Tor stops, so senders wait instead of failing against a dying
        // proxy. Setting the state to OFF afterwards lets startTor's guard pass.
        gate.close(reason)
        torState = TorState.STOPPING
        pollerJob?.cancel()
        // The start job is cancelled too, which also ends the health poller running inside it.
        startJob?.cancel()
        TorManager.getInstance(this).stopBlocking()
        torState = TorState.OFF
        startTor()
    }

    /** Publishes the hidden services again without restarting the Tor client. */
    suspend fun restartListeners(reason: String) {
        Log.w(TAG, "Restarting listeners: $reason")
        // Only the listeners go down; the Tor client keeps running. New circuits are then
        // requested before the services are published again.
        stopListenersForRestart()
        sendCircuitNewnym()
        // If the services don't come back, a reconnect task is scheduled with the reason, rather
        // than a full restartTor.
        if (!TorManager.getInstance(this).startBlocking()) {
            scheduleReconnectTask("listeners did not come back: $reason")
        }
    }

    /** Health check of the SOCKS side: Tor bootstrapped, else restart it. */
    fun testSocksConnectivity() {
        if (torState == TorState.RUNNING && RustBridge.getBootstrapStatus() < 100) {
            // Launched as its own coroutine. The health check runs inside startJob, and restartTor
            // cancels startJob, so a direct call would cancel the restart along with it.
            serviceScope.launch { restartTor("bootstrap lost") }
        }
    }

    /** Handles the network events the watcher queued, in order. */
    fun handleNetworkEvents() {
        while (true) {
            // Drains until poll returns null. Events queued while this loop runs are handled in
            // the same pass.
            val event = networkEvents.poll() ?: return
            when (event) {
                is NetworkAvailableEvent, is CapabilitiesChangedEvent -> {
                    // Opens the gate only when Tor is RUNNING; otherwise startTor opens it after
                    // bootstrap.
                    if (torState == TorState.RUNNING) gate.open()
                    if (event is NetworkAvailableEvent) {
                        // Only a newly available network schedules the retry. It runs
                        // RESTORE_RETRY_MS (45 s) later, giving Tor time to rebuild circuits.
                        mainHandler.postDelayed({ serviceScope.launch { retryPendingAfterNetworkRestore() } }, RESTORE_RETRY_MS)
                    }
                    serviceScope.launch {
                        // The rebind looks at the previous change, so the time is updated after.
                        rehydrateOnNetworkChange()
                        lastNetworkChangeMs = System.currentTimeMillis()
                    }
                    serviceScope.launch { requestNewnymDebounced(2_000L, 30_000L, "network change") }
                }
                NetworkLostEvent -> {
                    // Closing the gate makes sends wait until a network comes back.
                    lastNetworkChangeMs = System.currentTimeMillis()
                    gate.close("network lost")
                }
                is AirplaneModeChangedEvent -> {
                    lastNetworkChangeMs = System.currentTimeMillis()
                    // Airplane mode on closes the gate. Turning it off reopens the gate only while
                    // Tor is RUNNING.
                    if (event.enabled) gate.close("airplane mode") else if (torState == TorState.RUNNING) gate.open()
                    if (!event.enabled) mainHandler.postDelayed({ serviceScope.launch { retryPendingAfterAirplane() } }, RESTORE_RETRY_MS)
                }
                DozeRecoveryEvent -> serviceScope.launch { requestNewnymDebounced(0L, 60_000L, "doze recovery") }
                else -> serviceScope.launch { requestNewnymDebounced(5_000L, 60_000L, event.javaClass.simpleName) }
            }
        }
    }

    private fun quarantineIfRestartingTooOften() {
        // elapsedRealtime is monotonic, so changes to the wall clock can't stretch or shrink the
        // window.
        val now = SystemClock.elapsedRealtime()
        restartTimes.addLast(now)
        // A sliding window: stamps older than QUARANTINE_WINDOW_MS are dropped. For example,
        // restarts at 0, 2, 4, 6 and 8 min give five entries and a quarantine to 10 min. A restart
        // at 11 min drops the 0 entry and again leaves five, so the quarantine is renewed.
        while (restartTimes.isNotEmpty() && now - restartTimes.first() > QUARANTINE_WINDOW_MS) restartTimes.removeFirst()
        if (restartTimes.size >= QUARANTINE_RESTARTS) {
            quarantineUntilMs = now + QUARANTINE_MS
            Log.w(TAG, "Transport quarantined for ${QUARANTINE_MS}ms after ${restartTimes.size} restarts")
        }
    }

    /**
     * elapsedRealtime stamps of recent restarts, oldest first. quarantineIfRestartingTooOften
     * trims it.
     */
    private val restartTimes = ArrayDeque<Long>()

    // ---- inbound event handlers (each kind the poller dispatches) ----

    /**
     * A ping announcing a message: connection id (8, little-endian) ‖ sender X25519 key (32) ‖ ping
     * sealed to our key ({ping_id, sender_ed25519, timestamp, blob_id}). Kept in the ping inbox
     * with its wire until the user downloads it, and acknowledged with a PING_ACK. The wire is kept
     * behind the ping's kind byte, as the chat leaves out stored wires that start with a pong's 0x0F.
     */
    suspend fun handleIncomingPing(data: ByteArray) {
        // Requires at least 88 bytes: 8 for the id, 32 for the key and at least 48 of sealed ping.
        // Shorter input is dropped without an ACK.
        if (data.size < 8 + 32 + 48) return
        val connectionId = ByteBuffer.wrap(data, 0, 8).order(ByteOrder.LITTLE_ENDIAN).long
        // Everything after byte 40 is the sealed ping. It is decrypted here and also kept for
        // later download.
        val wire = data.copyOfRange(40, data.size)
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        val contact = database.contactDao().getContactByX25519PublicKey(Base64.encodeToString(data.copyOfRange(8, 40), Base64.NO_WRAP))
        // pingId is null when decryption fails or the JSON has no ping_id (getString throws and
        // runCatching absorbs it).
        val pingId = RustBridge.decryptIncomingPing(wire)?.let { runCatching { JSONObject(it).getString("ping_id") }.getOrNull() }
        // Unknown, blocked or unreadable pings get no ACK, so the sender sees no confirmation.
        if (contact == null || contact.isBlocked || pingId == null) {
            Log.w(TAG, "Ping from an unknown or blocked sender, or unreadable, dropped")
            return
        }
        val now = System.currentTimeMillis()
        if (handleIncomingPingExistingPing(database, pingId) != null) {
            // The sender sent the ping again: one more attempt is counted.
            handleIncomingPingRetryFour(database, pingId, now)
        } else {
            // The stored wire gets the KIND_PING byte in front. handleIncomingMessage strips that
            // byte again before decrypting the stored ping.
            database.pingInboxDao().insert(
                PingInbox(
                    pingId = pingId, contactId = contact.id, state = 0, firstSeenAt = now, lastUpdatedAt = now, lastPingAt = now,
                    pingWireBytesBase64 = Base64.encodeToString(byteArrayOf(OnionTransport.KIND_PING.toByte()) + wire, Base64.NO_WRAP)
                )
            )
            // setPackage limits the broadcast to this app.
            sendBroadcast(Intent("com.veldato.NEW_PING").setPackage(packageName).putExtra("CONTACT_ID", contact.id))
            showNewMessageNotification()
            // With device protection on, the reply waits until the user unlocks.
            com.veldato.utils.DeviceProtectionGate.getInstance(this).takeIf { it.isEnabled() }?.queuePing(pingId, contact.id)
        }
        // New and repeated pings are both acknowledged, so a sender whose earlier ACK was lost
        // still gets one. The ACK time is recorded only when a send succeeds.
        if (sendAckWithRetry(connectionId, pingId, "PING_ACK", contact.id)) handleIncomingPingAckTime(database, pingId)
    }

    /**
     * A message blob pushed to our messaging onion: connection id (8, little-endian) ‖ wire type ‖
     * sender X25519 key (32) ‖ ciphertext. Opened with the sender's receive chain, then stored by
     * type (controls and profile updates apply to existing rows) and acknowledged.
     */
    suspend fun handleIncomingMessage(data: ByteArray) {
        // Requires at least 74 bytes: 8 for the id, 1 for the type, 32 for the key and at least 33
        // of ciphertext.
        if (data.size < 8 + 1 + 32 + 33) return
        val connectionId = ByteBuffer.wrap(data, 0, 8).order(ByteOrder.LITTLE_ENDIAN).long
        val senderX25519 = data.copyOfRange(9, 41)
        val blob = data.copyOfRange(41, data.size)
        // Checked before the contact lookup, so a group op from a non-contact still reaches the
        // group manager.
        if (data[8] == WIRE_GROUP_OP) {
            // Group ops are signed by their authors, who need not be contacts.
            CrdtGroupManager.getInstance(this).applyRemoteOp(blob)
            RustBridge.closeConnection(connectionId)
            return
        }
        val keyManager = KeyManager.getInstance(this)
        val database = VeldaToDatabase.getInstance(this, keyManager.getDatabasePassphrase())
        val contact = database.contactDao().getContactByX25519PublicKey(Base64.encodeToString(senderX25519, Base64.NO_WRAP))
        if (contact == null || contact.isBlocked) {
            Log.w(TAG, "Message blob from an unknown or blocked sender dropped")
            RustBridge.closeConnection(connectionId)
            return
        }
        // "blob_" plus the first 28 characters of the Base64 SHA-256 of the ciphertext. The same
        // ciphertext sent twice therefore gets the same id, which the duplicate check relies on.
        val blobId = "blob_" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(blob), Base64.NO_WRAP).take(28)
        // A message fetched after a ping carries the blob id that ping announced.
        val ping = database.pingInboxDao().getPendingByContact(contact.id).firstOrNull { pending ->
            pending.pingWireBytesBase64?.let { Base64.decode(it, Base64.NO_WRAP) }?.let { RustBridge.decryptIncomingPing(it.copyOfRange(1, it.size)) }
                ?.let { runCatching { JSONObject(it).optString("blob_id") }.getOrNull() } == blobId
        }
        // A duplicate is acknowledged again, using the ping id when one matched, but nothing is
        // stored and the chain does not move.
        if (isKnownDuplicate(database, blobId)) {
            sendMessageAck(ping?.pingId ?: blobId, contact, connectionId)
            return
        }
        val keyChain = database.contactKeyChainDao().getKeyChainByContactId(contact.id)
        // opened is null when the contact has no key chain or the blob doesn't open at the current
        // receive counter.
        val opened = keyChain?.let { RustBridge.decryptMessageWithEvolution(blob, it.receiveChainKeyBytes, it.receiveCounter) }
        // One that comes after later ones opens with the key kept when the chain skipped its counter.
        val late = if (opened == null) RustBridge.messageCounter(blob)?.let { database.skippedMessageKeyDao().get(contact.id, it) } else null
        // A blob that neither the chain nor a skipped key opens is dropped unacknowledged.
        val openedText = opened?.plaintext ?: late?.let { RustBridge.decryptSkippedMessage(blob, it.messageKey) }
        if (openedText == null) {
            Log.w(TAG, "Message blob from ${contact.displayName} did not open")
            RustBridge.closeConnection(connectionId)
            return
        }
        if (opened != null) {
            // Kept before the chain moves on, so that a message read meanwhile finds its key.
            database.skippedMessageKeyDao().insertAll(opened.skippedKeys.map { (sequence, key) ->
                SkippedMessageKey("${contact.id}:$sequence", contact.id, sequence, key, System.currentTimeMillis())
            })
            // The evolved key and next counter are saved, so the next blob opens from the advanced
            // chain.
            database.contactKeyChainDao().updateReceiveChainKey(
                contact.id, Base64.encodeToString(opened.evolvedChainKey, Base64.NO_WRAP), opened.nextCounter, System.currentTimeMillis()
            )
        } else {
            // Reached only when a skipped key opened the blob. Deleting it means each skipped key
            // opens one message.
            database.skippedMessageKeyDao().delete(contact.id, late!!.sequence)
        }
        // ISO_8859_1 maps each character back to one byte, recovering the raw plaintext bytes. The
        // first byte is the inner type.
        val inner = openedText.toByteArray(Charsets.ISO_8859_1)
        // An empty plaintext returns with no ACK and no ReceivedId, after the chain has already
        // been updated above.
        if (inner.isEmpty()) return
        val body = inner.copyOfRange(1, inner.size)
        val text = String(body, Charsets.UTF_8)
        // Inner types 0x0F and 0x12 to 0x15 are controls that change existing rows. They are
        // applied, recorded as received and acknowledged, and never stored as messages.
        val control = when (inner[0].toInt()) {
            0x0F -> suspend { handleIncomingMessageBlobProfileUpdate(keyManager, this, body, contact) }
            0x12 -> suspend { BlobEditHandler(body, database, contact, this).run() }
            0x13 -> suspend { BlobSelfDestructHandler(body, database, contact, this).run() }
            0x14 -> suspend { BlobDeleteHandler(body, database, contact, this).run() }
            0x15 -> suspend { BlobPinHandler(body, database, contact, this).run() }
            else -> null
        }
        if (control != null) {
            control()
            database.receivedIdDao().insert(ReceivedId(blobId, "MESSAGE", System.currentTimeMillis()))
            sendMessageAck(blobId, contact, connectionId)
            return
        }
        // Type bytes missing from INNER_TYPES are stored as TEXT.
        val type = Ref.ObjectRef<String>().apply { element = INNER_TYPES[inner[0].toInt()] ?: "TEXT" }
        val plaintext = Ref.ObjectRef<String>().apply { element = text }
        val content = Ref.ObjectRef<String>().apply { element = text }
        val voiceDuration = Ref.ObjectRef<Int?>()
        val replyTo = Ref.ObjectRef<String?>()
        when (inner[0].toInt()) {
            0x01 -> {
                // ByteBuffer reads big-endian by default. For a 10-byte body, bytes 0 to 3 are the
                // duration and bytes 4 to 9 the audio. A body shorter than 4 bytes gives duration
                // 0 and the remaining bytes as audio.
                voiceDuration.element = if (body.size >= 4) ByteBuffer.wrap(body, 0, 4).int else 0
                plaintext.element = String(body.copyOfRange(minOf(4, body.size), body.size), Charsets.ISO_8859_1)
                content.element = getString(R.string.voice_message)
            }
            0x02 -> {
                // Image bytes are carried as an ISO_8859_1 string so they survive one-to-one.
                plaintext.element = String(body, Charsets.ISO_8859_1)
                content.element = getString(R.string.photo)
            }
            // A body that isn't valid JSON makes JSONObject throw out of this method.
            // reply_to_blob_id is preferred, then reply_to_message_id, and an empty value becomes
            // null.
            0x11 -> JSONObject(text).let {
                plaintext.element = it.optString("text")
                content.element = plaintext.element
                replyTo.element = it.optString("reply_to_blob_id").ifEmpty { it.optString("reply_to_message_id") }.ifEmpty { null }
            }
        }
        // The matched ping's id, or null when none matched, goes along with the parsed values.
        handleIncomingMessageBlob16(
            contact, blob, keyManager, Ref.ObjectRef<String?>().apply { element = ping?.pingId }, connectionId, type, plaintext,
            Ref.ObjectRef(), voiceDuration, content, "", replyTo
        )
        // The ping moves to stored and drops its wire only once the blob is recorded as received.
        // If storing failed, the ping stays pending.
        if (ping != null && database.receivedIdDao().exists(blobId, "MESSAGE")) {
            val now = System.currentTimeMillis()
            database.pingInboxDao().transitionToMsgStored(ping.pingId, now)
            database.pingInboxDao().clearPingWireBytes(ping.pingId, now)
        }
    }

    /**
     * Created on first use; the ping, pong, ACK, voice and payment handlers share it.
     */
    val messageService by lazy { MessageService(this) }

    /**
     * Sends an ACK for an item of this contact: on the connection it came in on while that is
     * open, else to the contact's messaging onion; retried with a growing pause.
     */
    suspend fun sendAckWithRetry(
        incomingConnectionId: Long?,
        ackItemId: String,
        ackTypeLabel: String,
        contactId: Long,
        maxRetries: Int = 3,
        retryDelayMs: Long = 1000L
    ): Boolean {
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        // Returns false without sending if the contact no longer exists.
        val contact = database.contactDao().getContactById(contactId) ?: return false
        for (attempt in 0 until maxRetries) {
            // Checked on every attempt, so a connection that closes mid-retry falls back to the
            // onion. An id of -1, as sendMessageAck passes by default, always takes the onion
            // path.
            val sent = if (incomingConnectionId != null && incomingConnectionId >= 0 && RustBridge.isConnectionAlive(incomingConnectionId)) {
                RustBridge.sendAckOnConnection(incomingConnectionId, ackItemId, ackTypeLabel, contact.x25519PublicKeyBytes)
            } else {
                RustBridge.sendDeliveryAck(
                    ackItemId, ackTypeLabel, contact.ed25519PublicKeyBytes, contact.x25519PublicKeyBytes, contact.messagingOnion ?: ""
                )
            }
            if (sent) return true
            // Linear backoff: the defaults wait 1 s, 2 s and 3 s, including after the last failed
            // attempt, about 6 s in total before giving up.
            delay(retryDelayMs * (attempt + 1))
        }
        Log.w(TAG, "$ackTypeLabel for $ackItemId not delivered after $maxRetries attempts")
        return false
    }

    /**
     * -1 means there is no incoming connection, which forces sendAckWithRetry onto the onion path.
     */
    suspend fun sendMessageAck(ackItemId: String, contact: Contact, incomingConnectionId: Long = -1L) =
        sendIncomingMessageAck(incomingConnectionId, ackItemId, contact)

    /** Runs a database transaction again when SQLite reports the database busy or locked. */
    suspend fun <T> retryDbTxn(block: suspend () -> T): T {
        // Allows up to three attempts.
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: android.database.sqlite.SQLiteException) {
                // Retries only SQLiteExceptions whose message contains "lock", waiting 100 ms and
                // then 200 ms; the third failure is rethrown. Any other exception passes straight
                // through.
                if (++attempt >= 3 || !(e.message ?: "").contains("lock")) throw e
                delay(100L * attempt)
            }
        }
    }

    /** Posts a notification for a received message, as the notification settings allow. */
    fun showMessageNotification(senderName: String, text: String, contactId: Long) {
        val prefs = getSharedPreferences(NotificationsActivity.PREFS, MODE_PRIVATE)
        // Notifications default to on and previews to off. Without a preview, only the app name
        // and a generic text are shown.
        if (!prefs.getBoolean(NotificationsActivity.KEY_ENABLED, true)) return
        val preview = prefs.getBoolean(NotificationsActivity.KEY_PREVIEW, false)
        val open = Intent(this, ChatActivity::class.java).putExtra("CONTACT_ID", contactId).putExtra("CONTACT_NAME", senderName)
        // Using contactId as the id gives one notification per contact, each replacing that
        // contact's previous one.
        postNotification(
            contactId.toInt(), if (preview) senderName else getString(R.string.app_name),
            if (preview) text else getString(R.string.new_message), open
        )
    }

    /** The summary notification (id 998) that a message is waiting. */
    fun showNewMessageNotification() {
        if (!getSharedPreferences(NotificationsActivity.PREFS, MODE_PRIVATE).getBoolean(NotificationsActivity.KEY_ENABLED, true)) return
        // The fixed id 998 means new pings replace one summary notification rather than stacking.
        postNotification(998, getString(R.string.app_name), getString(R.string.new_message), Intent(this, MainActivity::class.java))
    }

    private fun postNotification(id: Int, title: String, text: String, open: Intent) {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel that already exists does not create a second one, so calling this
        // before every notify keeps the channel present.
        manager.createNotificationChannel(NotificationChannel(MESSAGES_CHANNEL, getString(R.string.messages), NotificationManager.IMPORTANCE_HIGH))
        // The id is also the request code, so each contact gets its own PendingIntent with its own
        // extras. Intents differing only in extras would otherwise share one. NEW_TASK is needed
        // to start an activity from a service context.
        val pending = PendingIntent.getActivity(this, id, open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)
        manager.notify(
            id,
            Notification.Builder(this, MESSAGES_CHANNEL).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                .setContentText(text).setContentIntent(pending).setAutoCancel(true).build()
        )
    }

    /** "0.5 SOL" from an amount in the token's smallest unit, written as quotes write it. */
    fun formatPaymentAmount(amount: Long?, token: String?): String {
        // A null token counts as SOL and a null amount as 0.
        val symbol = (token ?: "SOL").uppercase()
        // stripTrailingZeros drops padding zeros and toPlainString avoids exponent form. For
        // example, 500000000 with 9 decimals gives 0.500000000, which becomes "0.5 SOL".
        return java.math.BigDecimal.valueOf(amount ?: 0L).movePointLeft(NLx402Manager.decimalsOf(symbol)).stripTrailingZeros().toPlainString() + " " + symbol
    }

    /**
     * Pays the contact that accepted our payment request, from the main wallet, marks the request
     * paid with the transaction signature and sends the contact the confirmation.
     */
    suspend fun executePaymentTransfer(contact: Contact, amount: Long, token: String, receiveAddress: String, quoteId: String, requestMessageId: String) {
        val keyManager = KeyManager.getInstance(this)
        val database = VeldaToDatabase.getInstance(this, keyManager.getDatabasePassphrase())
        val wallet = database.walletDao().getMainWallet()
        // Only SOL from the main wallet is paid. Otherwise this logs and returns, leaving the
        // request's status unchanged.
        if (wallet == null || token != "SOL") {
            Log.e(TAG, "No main SOL wallet to pay quote $quoteId in $token")
            return
        }
        SolanaService(this).sendTransaction(wallet.solanaAddress, receiveAddress, amount / SolanaService.LAMPORTS_PER_SOL, keyManager, wallet.walletId, quoteId)
            .onSuccess { signature ->
                database.messageDao().updatePaymentStatus(requestMessageId, "paid", signature)
                // The quote is read back from the stored request message; the confirmation is sent
                // only when it parses.
                val quote = database.messageDao().getMessageByMessageId(requestMessageId)?.paymentQuoteJson?.let { NLx402Manager.parseQuote(it) }
                quote?.let { messageService.sendPaymentConfirmation(contact.id, it, signature) }
            }
            .onFailure { Log.e(TAG, "Payment to ${contact.displayName} for quote $quoteId failed", it) }
    }

    /**
     * An event on our voice onion: connection id (8, little-endian) ‖ wire type ‖ sender X25519
     * key (32) ‖ rest. A call signal (its connection is closed, which ends the sender's wait) goes
     * to processCallSignaling; a call packet (call id length ‖ call id ‖ seq (4) ‖ circuit ‖ packet
     * type ‖ timestamp (8) ‖ data) to the active call it belongs to.
     */
    suspend fun handleIncomingVoiceMessage(data: ByteArray) {
        // Requires at least 42 bytes: id, type, key and one more byte.
        if (data.size < 8 + 1 + 32 + 1) return
        val buffer = ByteBuffer.wrap(data)
        // The buffer's order persists, so the id is read little-endian and everything after it
        // big-endian.
        val connectionId = buffer.order(ByteOrder.LITTLE_ENDIAN).long
        val type = buffer.order(ByteOrder.BIG_ENDIAN).get()
        val senderX25519 = ByteArray(32).also { buffer.get(it) }
        // Audio packets skip the contact lookup and leave the connection open. A packet whose call
        // id doesn't match the active call is dropped.
        if (type == OnionTransport.WIRE_AUDIO) {
            val callIdLength = buffer.get().toInt() and 0xFF
            // The remaining bytes must cover the call id plus 14: seq 4, circuit 1, packet type 1
            // and timestamp 8.
            if (buffer.remaining() < callIdLength + 4 + 1 + 1 + 8) return
            val callId = String(ByteArray(callIdLength).also { buffer.get(it) }, Charsets.UTF_8)
            val seq = buffer.int
            val circuit = buffer.get().toInt()
            val packetType = buffer.get().toInt()
            // The timestamp is read only to move past it.
            buffer.long
            val payload = ByteArray(buffer.remaining()).also { buffer.get(it) }
            VoiceCallManager.getInstance(this).getActiveCall()?.takeIf { it.callId == callId }?.receivePacket(circuit, seq, packetType, payload)
            return
        }
        // Closed before the contact lookup, so the sender's connection ends even when the sender
        // is unknown or blocked.
        RustBridge.closeConnection(connectionId)
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        val contact = database.contactDao().getContactByX25519PublicKey(Base64.encodeToString(senderX25519, Base64.NO_WRAP))
        if (contact == null || contact.isBlocked) return
        // Everything after the 41-byte header is passed on as Base64.
        val signal = Base64.encodeToString(data.copyOfRange(41, data.size), Base64.NO_WRAP)
        messageService.processCallSignaling(signal, senderX25519, contact.id, contact.voiceOnion ?: "")
    }

    /** A tap from a contact that holds a message for us: sender X25519 key (32) ‖ item id; answered with a TAP_ACK. */
    suspend fun handleIncomingTap(data: ByteArray) {
        // Requires at least one byte of item id after the key.
        if (data.size <= 32) return
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        val contact = database.contactDao().getContactByX25519PublicKey(Base64.encodeToString(data.copyOfRange(0, 32), Base64.NO_WRAP))
        if (contact == null || contact.isBlocked) return
        // A null connection id sends the TAP_ACK to the contact's messaging onion.
        sendAckWithRetry(null, String(data, 32, data.size - 32, Charsets.UTF_8), "TAP_ACK", contact.id)
    }

    /** After the network returns, each contact with a message still waiting gets a tap naming the oldest one. */
    suspend fun sendTapsToAllContacts() {
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        // Takes up to 500 candidates, grouped by contact; the first of each group, in the DAO's
        // order, is the one named in the tap.
        val waiting = database.messageDao().getStoredPayloadFastRetryCandidates(System.currentTimeMillis(), 500).groupBy { it.contactId }
        for ((contactId, messages) in waiting) {
            // Contacts without a messaging onion are skipped.
            val onion = database.contactDao().getContactById(contactId)?.messagingOnion ?: continue
            if (!RustBridge.sendTap(onion, messages.first().messageId)) Log.d(TAG, "Tap to contact $contactId not delivered")
        }
    }

    /**
     * A pong for one of our pings: sender X25519 key (32) ‖ 0x0F ‖ approved ‖ consent ‖ ping id.
     * An approving pong gets the stored message pushed to the contact.
     */
    suspend fun handleIncomingPong(data: ByteArray) {
        // Requires at least 36 bytes with 0x0F at byte 32. Byte 33 is approved, byte 34 is consent
        // and the ping id starts at byte 35.
        if (data.size < 32 + 4 || data[32].toInt() != 0x0F) return
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        val contact = database.contactDao().getContactByX25519PublicKey(Base64.encodeToString(data.copyOfRange(0, 32), Base64.NO_WRAP)) ?: return
        val message = database.messageDao().getMessageByPingId(String(data, 35, data.size - 35, Charsets.UTF_8))
        // Only a pong for this contact's own sent message counts.
        if (message == null || message.contactId != contact.id || !message.isSentByMe) return
        // The pong is recorded as an ACK whether or not it approves.
        messageService.handleIncomingAckBlock(message.messageId, "PONG", contact.id)
        // Only approved == 1 goes on to push the stored payload.
        if (data[33].toInt() != 1) return
        val payload = database.messageDao().getEncryptedPayload(message.id) ?: return
        // Message types missing from WIRE_TYPES are pushed with wire type 3.
        messageService.applyFastSendResult(
            database, message, contact, Base64.decode(payload, Base64.NO_WRAP), WIRE_TYPES[message.messageType] ?: 3, "pong"
        )
    }

    /**
     * An ACK from a contact: sender X25519 key (32) ‖ type length ‖ type ‖ item id. The item is
     * one of our messages by its id or, for a pushed blob, by its blob id.
     */
    suspend fun processIncomingAckEvent(data: ByteArray) {
        // Requires at least 34 bytes: key, type length and one more byte.
        if (data.size < 34) return
        val typeLength = data[32].toInt() and 0xFF
        // For example, with 40 bytes and typeLength 7 the type is bytes 33 to 39 and the item id
        // is empty.
        if (data.size < 33 + typeLength) return
        val ackType = String(data, 33, typeLength, Charsets.US_ASCII)
        val itemId = String(data, 33 + typeLength, data.size - 33 - typeLength, Charsets.UTF_8)
        val database = VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase())
        val contact = database.contactDao().getContactByX25519PublicKey(Base64.encodeToString(data.copyOfRange(0, 32), Base64.NO_WRAP)) ?: return
        // Looked up by message id, then correlation id, then ping id. Each lookup is limited to
        // this contact's messages, so another contact's item can't be matched.
        val message = database.messageDao().getMessageByMessageId(itemId)?.takeIf { it.contactId == contact.id }
            ?: database.messageDao().getMessageByCorrelationId(itemId)?.takeIf { it.contactId == contact.id }
            ?: database.messageDao().getMessageByPingId(itemId)?.takeIf { it.contactId == contact.id }

        if (message == null) {
            Log.w(TAG, "$ackType for an unknown item")
            return
        }
        // A TAP_ACK sets the tap flag and goes through handleIncomingAckRetry rather than the
        // general ACK path.
        if (ackType == "TAP_ACK") {
            database.messageDao().updateTapDelivered(message.id, true)
            handleIncomingAckRetry(this, Ref.ObjectRef<com.veldato.database.entities.Message>().apply { element = message }, database)
            return
        }
        messageService.handleIncomingAckBlock(message.messageId, ackType, contact.id)
    }


    companion object {
        private const val TAG = "TorService"
        private const val MESSAGES_CHANNEL = "messages"

        /** How long after the network returns the queued messages are retried. */
        private const val RESTORE_RETRY_MS = 45_000L

        /** The wire type of a group op (or sync request) blob. */
        private const val WIRE_GROUP_OP: Byte = 0x30

        /** The wire type a stored message of each type is pushed with (text and the rest: 3). */
        private val WIRE_TYPES = mapOf<String, Byte>("VOICE" to 0x04, "IMAGE" to 0x09, "STICKER" to 0x0E)

        /** The stored message type of each inner type byte. */
        private val INNER_TYPES = mapOf(
            0x00 to "TEXT", 0x01 to "VOICE", 0x02 to "IMAGE", 0x0A to "PAYMENT_REQUEST", 0x0B to "PAYMENT_SENT",
            0x0C to "PAYMENT_ACCEPTED", 0x0E to "STICKER", 0x10 to "REACTION", 0x11 to "TEXT"
        )
        private const val BOOTSTRAP_TIMEOUT_MS = 120_000L
        private const val QUARANTINE_WINDOW_MS = 10 * 60_000L
        private const val QUARANTINE_RESTARTS = 5
        private const val QUARANTINE_MS = 2 * 60_000L
        private const val HEALTH_INTERVAL_MS = 60_000L
        private const val STALE_PROOF_MS = 15 * 60_000L

        /** A byte as two hex digits (the default case of MessageServiceFunction). */
        @JvmStatic
        fun handleIncomingPing2(byte: Byte): String = "%02x".format(byte)

        @JvmStatic
        @Volatile
        var instance: TorService? = null
            private set

        /** The gate Tor sends wait on; open while Tor runs and the network is up. */
        @JvmStatic
        @Volatile
        var transportGate: TransportGate? = null

        /**
         * Measured in elapsedRealtime and kept in the companion, so the quarantine outlives a
         * service instance.
         */
        @Volatile
        private var quarantineUntilMs: Long = 0L

        /** Left of a transport quarantine (Tor restarting too often), 0 when there is none. */
        val transportQuarantineRemainingMs: Long
            get() = (quarantineUntilMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)

        val isTransportQuarantined: Boolean
            @JvmName("transportQuarantined") get() = transportQuarantineRemainingMs > 0L

        fun isTransportQuarantined(): Boolean = transportQuarantineRemainingMs > 0L

        /**
         * Returns OFF when no service instance exists.
         */
        @JvmStatic
        fun getCurrentTorState(): TorState = instance?.torState ?: TorState.OFF

        fun getLastNetworkChangeMs(): Long = instance?.lastNetworkChangeMs ?: 0L

        /** Starts the service (and with it Tor). */
        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, TorService::class.java))
        }

        /**
         * The package-qualified name calls the top-level requestRestart, not this member.
         */
        suspend fun requestRestart(reason: String) = com.veldato.services.requestRestart(reason)

        // Runnable bodies that TorServiceTask and TorStaticTask post.

        @JvmStatic
        fun runProcessReceivedMessage(service: TorService) = service.handleNetworkEvents()

        /**
         * These static wrappers take the service as a parameter so posted tasks can call into it.
         * All of them drain the network-event queue except startTorService2 and
         * testSocksConnectivity2.
         */
        @JvmStatic
        fun processReceivedMessage2(service: TorService) = service.handleNetworkEvents()

        @JvmStatic
        fun runProcessReceivedMessage2(service: TorService) = service.handleNetworkEvents()

        @JvmStatic
        fun startTorService2(service: TorService) = service.startTor()

        @JvmStatic
        fun testSocksConnectivity2(service: TorService) = service.testSocksConnectivity()

        @JvmStatic
        fun handleNetworkEvent2(service: TorService) = service.handleNetworkEvents()

        @JvmStatic
        fun runNetworkEvent(service: TorService) = service.handleNetworkEvents()

        @JvmStatic
        fun dispatchNetworkEventPrimary(service: TorService) = service.handleNetworkEvents()

        @JvmStatic
        fun dispatchNetworkEventSecondary(service: TorService) = service.handleNetworkEvents()

        @JvmStatic
        fun runHandleNetworkEvent(service: TorService) = service.handleNetworkEvents()

        /** Starts Tor if the service exists and Tor is not up. */
        @JvmStatic
        fun ensureSocksProxyRunning2() {
            // Does nothing without an instance. startTor's own guard also skips a start that is
            // already in progress.
            instance?.let { if (it.torState != TorState.RUNNING) it.startTor() }
        }

        /** Sends a Phase 1 request whose retry row is mapped under requestId. */
        fun sendFriendRequestInBackground(requestId: String, recipientOnion: String, payload: ByteArray, appContext: Context) =
            attemptMappedFriendRequestInBackground(appContext, requestId, DirectFriendRequestKind.PHASE_1, recipientOnion, payload)

        /** Sends a Phase 2 acceptance whose retry row is mapped under contactId. */
        fun acceptFriendRequestInBackground(contactId: String, recipientOnion: String, payload: ByteArray, appContext: Context) =
            attemptMappedFriendRequestInBackground(appContext, contactId, DirectFriendRequestKind.PHASE_2, recipientOnion, payload)

        /**
         * Tries one leased send of a persisted friend-request row. It waits up to 45 s for the
         * gate, maps requestId to a row id, claims a 90 s lease and checks the row's phase and
         * onion. It then sends and records the outcome for the retry worker. The finally block
         * releases an unrecorded lease, resets the status, broadcasts and hands off to the
         * dispatcher.
         */
        fun attemptMappedFriendRequestInBackground(
            appContext: Context,
            requestId: String,
            kind: DirectFriendRequestKind,
            recipientOnion: String,
            payload: ByteArray
        ) {
            // A fresh scope that is not tied to the service, so the attempt continues after
            // onDestroy.
            CoroutineScope(Dispatchers.IO).launch {
                var dao: PendingFriendRequestDao? = null
                var rowId = -1L
                var leaseToken: String? = null
                // Cleared when the row's lease is already held by another owner.
                var leaseAvailable = true
                var currentRetryCount = 0

                try {
                    val gate = transportGate
                    // The gate is null when no service has created it. The quarantine is checked
                    // after the wait. Returning inside try still runs finally, which nudges the
                    // dispatcher.
                    if (gate == null || !gate.awaitOpen(45_000L) || isTransportQuarantined()) {
                        Log.w("TorService", "Direct friend-request send deferred: transport unavailable")
                        return@launch
                    }

                    val mapPrefs = appContext.getSharedPreferences(
                        "friend_request_retry_map",
                        Context.MODE_PRIVATE
                    )
                    // -1 is the default for a missing mapping, and no row id is 0 or below.
                    rowId = mapPrefs.getLong(requestId, -1L)
                    if (rowId <= 0L) {
                        Log.w("TorService", "Direct friend-request send deferred: no Room mapping for $requestId")
                        return@launch
                    }

                    val keyManager = KeyManager.getInstance(appContext)
                    val database = VeldaToDatabase.getDatabase(
                        appContext,
                        keyManager.getDatabasePassphrase()
                    )
                    dao = database.pendingFriendRequestDao()
                    val now = System.currentTimeMillis()
                    val token = UUID.randomUUID().toString()
                    // Null means another owner holds the lease. leaseToken stays null, so finally
                    // never releases a lease it doesn't hold.
                    val claimed = dao.claimById(
                        rowId,
                        now,
                        token,
                        now + 90_000L
                    ) ?: run {
                        leaseAvailable = false
                        return@launch
                    }
                    currentRetryCount = claimed.retryCount
                    // Set only after the claim, so the catch and finally blocks touch only a row
                    // this attempt leased.
                    leaseToken = token

                    // On a mismatch the row is left as it is, and finally releases the lease.
                    if (claimed.phase != kind.phase ||
                        normalizeFriendRequestOnion(claimed.recipientOnion) !=
                        normalizeFriendRequestOnion(recipientOnion)
                    ) {
                        Log.e("TorService", "Direct friend-request mapping did not match persisted row $rowId")
                        return@launch
                    }

                    val liveCiphertext = if (kind == DirectFriendRequestKind.PHASE_2) {
                        // Phase 2 sends the persisted ciphertext, not the payload argument. When
                        // that ciphertext is missing, the row is marked failed and the token
                        // cleared so finally skips the release.
                        decodeStoredFriendRequestCiphertext(claimed.phase2PayloadBase64) ?: run {
                            dao.markFailedIfLeased(rowId, token)
                            leaseToken = null
                            Log.e("TorService", "Persisted Phase 2 ciphertext is missing or malformed")
                            return@launch
                        }
                    } else {
                        payload
                    }
                    // Combining the row and the lease token gives each claim its own attempt id.
                    val attemptId = "fr-direct:$rowId:$token"
                    val result = try {
                        when (kind) {
                            DirectFriendRequestKind.PHASE_1 ->
                                RustBridge.sendFriendRequestTyped(
                                    claimed.recipientOnion,
                                    liveCiphertext,
                                    attemptId
                                )
                            DirectFriendRequestKind.PHASE_2 ->
                                RustBridge.sendFriendRequestAcceptedTyped(
                                    claimed.recipientOnion,
                                    liveCiphertext,
                                    attemptId
                                )
                        }
                    } catch (t: Throwable) {
                        Log.e("TorService", "Direct friend-request send threw", t)
                        // A thrown send is treated as a transient network failure and retried with
                        // backoff.
                        RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK
                    }
                    val attemptedAt = System.currentTimeMillis()
                    when (result) {
                        RustBridge.FriendRequestSendResult.ACCEPTED,
                        RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK -> {
                            // ACCEPTED and TRANSIENT_NETWORK both count one more attempt and take
                            // the next time from FriendRequestBackoff.
                            val nextRetry = claimed.retryCount + 1
                            dao.updateRetryTrackingIfLeased(
                                rowId,
                                token,
                                attemptedAt,
                                nextRetry,
                                FriendRequestBackoff.nextRetryAt(attemptedAt, nextRetry)
                            )
                        }
                        RustBridge.FriendRequestSendResult.QUARANTINED,
                        RustBridge.FriendRequestSendResult.NO_TRANSPORT -> {
                            // No transport or quarantine keeps the retry count and retries in 60
                            // s, so outages don't use up the backoff.
                            dao.updateRetryTrackingIfLeased(
                                rowId,
                                token,
                                attemptedAt,
                                claimed.retryCount,
                                attemptedAt + 60_000L
                            )
                        }
                        else -> {
                            // Any other result marks the row failed.
                            dao.markFailedIfLeased(rowId, token)
                        }
                    }
                    // Once an outcome is recorded, the lease is not released again in finally.
                    leaseToken = null
                } catch (e: Exception) {
                    Log.e("TorService", "Direct friend-request attempt failed", e)
                    val token = leaseToken
                    // An exception while the lease is held counts one more attempt with the usual
                    // backoff.
                    if (dao != null && rowId > 0L && token != null) {
                        val failedAt = System.currentTimeMillis()
                        val nextRetry = currentRetryCount + 1
                        dao.updateRetryTrackingIfLeased(
                            rowId,
                            token,
                            failedAt,
                            nextRetry,
                            FriendRequestBackoff.nextRetryAt(failedAt, nextRetry)
                        )
                        leaseToken = null
                    }
                } finally {
                    val token = leaseToken
                    if (dao != null && rowId > 0L && token != null) {
                        dao.releaseLease(rowId, token)
                    }
                    // Runs on every path, including early returns and failures.
                    updatePendingRequestStatus(appContext, requestId, "pending")
                    appContext.sendBroadcast(Intent("com.veldato.FRIEND_REQUEST_STATUS_CHANGED"))
                    // When the lease belonged to someone else, the dispatcher is scheduled rather
                    // than nudged, leaving that owner to finish.
                    if (leaseAvailable) {
                        FriendRequestWorker.nudgeDispatcher(appContext, "direct-finished")
                    } else {
                        FriendRequestWorker.scheduleDispatcher(appContext, "direct-lease-owned")
                    }
                }
            }
        }
    }
}
