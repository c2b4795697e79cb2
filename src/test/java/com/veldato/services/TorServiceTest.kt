/*
 * Runs real onion transports inside Robolectric, with a second identity and its own Tor client
 * standing in for the remote phone. One test passes a message blob and its ack directly between
 * two transports. The other tests start TorService the way the app does. They check that it
 * bootstraps, dispatches inbound events, reacts to network changes and ends in OFF. AppDriver
 * isolates the onion network before each test and resets it after.
 */
package com.veldato.services

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.tor.TorRehydrator
import arti.OnionNetwork
import com.veldato.AppDriver
import com.veldato.PeerContext
import com.veldato.VeldaToApplication
import com.veldato.crypto.KeyManager
import com.veldato.crypto.OnionTransport
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TorServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mySeed = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    private val peerSeed = "legal winner thank year wave sausage worth useful legal winner thank yellow"

    @Before
    fun setUp() = AppDriver.isolateOnionNetwork()

    @After
    fun tearDown() = AppDriver.reset()

    /** The other phone: its identity and its own Tor client with published services. */
    private fun peer(): Pair<KeyManager, OnionTransport> {
        // Uses its own PeerContext name and the second seed, so its keys and onion names differ
        // from the app's identity.
        val keys = KeyManager(PeerContext(app, "peer"), null).apply { initializeFromSeed(peerSeed) }
        val dir = File(app.filesDir, "peer-tor")
        // The hidden service directories are filled from the peer's keys before Arti starts. Both
        // listeners are then bound with the peer's encryption public key.
        keys.seedHiddenServiceDir(File(dir, "messaging"), "messaging")
        keys.seedHiddenServiceDir(File(dir, "voice"), "voice")
        val tor = OnionTransport(OnionNetwork())
        tor.startArti(dir.path)
        assertTrue(tor.startListeners(File(dir, "messaging").path, File(dir, "voice").path, keys.encryptionPublicKey))
        return keys to tor
    }

    /** Starts the app with an identity the way Android does and runs the service it starts. */
    private fun startedService(): TorService {
        // The identity must exist before Application.onCreate, which starts TorService.
        // Robolectric only records that start, so the service is built and its start command is
        // run by hand.
        KeyManager.getInstance(app).initializeFromSeed(mySeed)
        (app as VeldaToApplication).onCreate()
        val intent = shadowOf(app).nextStartedService
        assertEquals(TorService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(TorService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue("Tor running", AppDriver.waitFor { service.torState == TorService.TorState.RUNNING })
        return service
    }

    @Test
    fun twoEndpointsExchangeABlobAndAnAck() {
        val me = KeyManager.getInstance(app).apply { initializeFromSeed(mySeed) }
        assertTrue(com.veldato.crypto.TorManager.getInstance(app).startBlocking())
        val (peerKeys, peerTor) = peer()

        var sent = false
        // The send runs on its own thread while this thread takes the frame and answers it. join
        // waits for the send's result before it is checked.
        val sender = Thread { sent = peerTor.sendMessageBlob(me.messagingOnion!!, "hello".toByteArray(), 3) }.apply { start() }
        val frame = RustBridge.pollIncomingEventBlocking(5_000)!!
        assertEquals(OnionTransport.KIND_MESSAGE, frame[1].toInt())
        // Byte 1 of a frame holds the event kind, bytes 2 to 9 a little-endian connection ID, and
        // the payload starts at byte 10. The payload begins with the 3 passed to sendMessageBlob,
        // then the sender's 32-byte key, then the text.
        val payload = frame.copyOfRange(10, frame.size)
        assertEquals(3, payload[0].toInt())
        assertArrayEquals(peerKeys.encryptionPublicKey, payload.copyOfRange(1, 33))
        assertEquals("hello", String(payload, 33, payload.size - 33))

        val connectionId = java.nio.ByteBuffer.wrap(frame, 2, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).long
        // The ack goes back on the connection the blob arrived on, which is found by that ID.
        assertTrue(RustBridge.sendAckOnConnection(connectionId, "m1", "MESSAGE_ACK", peerKeys.encryptionPublicKey))
        sender.join(5_000)
        assertTrue(sent)
        val ack = peerTor.pollIncomingEventBlocking(5_000)!!
        assertEquals(OnionTransport.KIND_ACK, ack[1].toInt())
        // The ack frame has the same 10-byte header and 33 bytes before its text. The text ends
        // with the ack type followed by the message ID.
        assertTrue(String(ack, 10 + 33, ack.size - 43).endsWith("MESSAGE_ACKm1"))
        assertTrue(RustBridge.getLastTorProofMs() > 0)
    }

    @Test
    fun serviceStartedWithTheAppRunsTorAndDispatchesInboundEvents() {
        val service = startedService()
        assertEquals(100, RustBridge.getBootstrapStatus())
        assertTrue(TorService.transportGate!!.isOpen())

        val (_, peerTor) = peer()
        // Nothing adds the peer as a contact, so the service logs the blob as coming from an
        // unknown sender. That log shows the event reached its dispatch.
        Thread { peerTor.sendMessageBlob(KeyManager.getInstance(app).messagingOnion!!, ByteArray(40), 3) }.start()
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").any { it.msg.startsWith("Message blob from an unknown") } })
        service.onDestroy()
        assertEquals(TorService.TorState.OFF, TorService.getCurrentTorState())
    }

    @Test
    fun networkChangeSchedulesTheRebindAndLossClosesTheGate() {
        startedService()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Robolectric keeps the callbacks registered with ConnectivityManager, and the service
        // must have registered exactly one.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        callback.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities)
        assertTrue(AppDriver.waitFor { ShadowLog.getLogsForTag("TorService").any { it.msg == "Restarting listeners: network change" } })

        callback.onLost(connectivity.activeNetwork!!)
        // Losing the network must close the transport gate that was open after startup.
        assertTrue(AppDriver.waitFor { !TorService.transportGate!!.isOpen() })

        // A rebind asked for while one runs lets that one finish.
        val started = CompletableDeferred<Unit>()
        var finished = false
        // Waiting for the started signal makes the second request arrive while the first is still
        // in its 200 ms delay.
        val rehydrator = TorRehydrator({ started.complete(Unit); delay(200); finished = true }, CoroutineScope(Dispatchers.IO))
        rehydrator.requestRebind()
        runBlocking { started.await() }
        rehydrator.requestRebind()
        assertTrue(AppDriver.waitFor { finished })
    }
}
