package arti

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Stand-in for the Tor network and the Arti client the app's native core embeds (this machine has
 * no Tor network). A hidden service is a server socket on 127.0.0.1; its onion address is
 * registered with its port as a file in the registry folder (the setting "veldato.onion.registry",
 * a system property, by default <tmp>/veldato-onion-registry), so app processes on this machine,
 * or a test playing another phone, reach each other by onion address.
 *
 * On a connection each frame is kind (1 byte) ‖ length (4, big-endian) ‖ payload. The first frame
 * of an inbound connection becomes an event for the poller: 1 ‖ kind ‖ connection id (8,
 * little-endian) ‖ payload; the connection stays open for replies on it. On a voice connection
 * (kind 3) every later frame becomes an event as well.
 */
class OnionNetwork {
    private val lock = ReentrantLock()
    private val eventsArrived = lock.newCondition()
    private val events = ArrayDeque<ByteArray>()
    private var session = 0
    private val servers = ConcurrentHashMap<String, ServerSocket>()
    private val inbound = ConcurrentHashMap<Long, Socket>()
    private val connectionIds = AtomicLong(0)

    @Volatile var bootstrapPercent: Int = -1
        private set

    @Volatile var lastProofMs: Long = 0
        private set

    @Volatile var circuitGeneration: Int = 0
        private set

    fun registry(): File =
        File(System.getProperty("veldato.onion.registry") ?: File(System.getProperty("java.io.tmpdir"), "veldato-onion-registry").path)
            .apply { mkdirs() }

    /** Connecting to the network: there is nothing to download, so bootstrap completes at once. */
    fun bootstrap() {
        bootstrapPercent = 100
    }

    /** Stops everything; a poll waiting meanwhile returns null rather than outlive its session. */
    fun shutdown() {
        stopAll()
        bootstrapPercent = -1
        lock.withLock {
            session++
            events.clear()
            eventsArrived.signalAll()
        }
    }

    fun newIdentity() {
        circuitGeneration++
    }

    /** Publishes onion (the address a key gives) under name, replacing what name served before. */
    fun publish(name: String, onion: String) {
        stop(name)
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        servers[name] = server
        File(registry(), onion).writeText(server.localPort.toString())
        Thread({ acceptLoop(server, onion) }, "onion-$name").apply { isDaemon = true }.start()
        // The descriptor reached the directory: a completed round trip.
        proven()
    }

    fun stop(name: String) {
        servers.remove(name)?.close()
    }

    fun stopAll() {
        servers.keys.toList().forEach { stop(it) }
    }

    private fun acceptLoop(server: ServerSocket, onion: String) {
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (e: IOException) { break }
            Thread({ readFirstFrame(socket) }, "onion-in-$onion").apply { isDaemon = true }.start()
        }
        File(registry(), onion).let { if (it.readTextOrNull() == server.localPort.toString()) it.delete() }
    }

    private fun readFirstFrame(socket: Socket) {
        try {
            socket.soTimeout = 60_000
            val input = DataInputStream(socket.getInputStream())
            val (kind, payload) = readFrame(input)
            val id = connectionIds.incrementAndGet()
            inbound[id] = socket
            deliver(kind, id, payload)
            // A voice connection may be a call circuit: each later frame on it is an event too.
            while (kind == KIND_STREAM) readFrame(input).let { deliver(it.first, id, it.second) }
        } catch (e: IOException) {
            socket.close()
        }
    }

    /** Queues an inbound event: 1 ‖ kind ‖ connection id (8, little-endian) ‖ payload. */
    fun deliver(kind: Int, connectionId: Long, payload: ByteArray) {
        val event = ByteBuffer.allocate(10 + payload.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(1).put(kind.toByte()).putLong(connectionId).put(payload).array()
        lock.withLock {
            events.addLast(event)
            eventsArrived.signalAll()
        }
    }

    /** The next inbound event, or null after timeoutMs. */
    fun poll(timeoutMs: Long): ByteArray? = lock.withLock {
        val mySession = session
        var nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        while (events.isEmpty() && session == mySession) {
            if (nanos <= 0) return null
            nanos = eventsArrived.awaitNanos(nanos)
        }
        if (session != mySession) null else events.removeFirst()
    }

    /** Opens a connection to onion and sends one frame; null when the onion cannot be reached. */
    fun connect(onion: String, kind: Int, payload: ByteArray): Connection? {
        if (bootstrapPercent < 100) return null
        val port = File(registry(), onion.trim()).readTextOrNull()?.toIntOrNull() ?: return null
        return try {
            val socket = Socket()
            socket.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10_000)
            socket.soTimeout = 30_000
            Connection(socket).also { it.write(kind, payload) }
        } catch (e: IOException) {
            null
        }
    }

    /** An inbound connection by its id, while it is open. */
    fun inbound(connectionId: Long): Connection? =
        inbound[connectionId]?.takeUnless { it.isClosed }?.let { Connection(it) }

    fun closeInbound(connectionId: Long) {
        inbound.remove(connectionId)?.close()
    }

    /** A round trip completed: the network is proven to work. */
    fun proven() {
        lastProofMs = System.currentTimeMillis()
    }

    class Connection(private val socket: Socket) {
        val isOpen: Boolean get() = !socket.isClosed && !socket.isInputShutdown

        fun write(kind: Int, payload: ByteArray) {
            val out = DataOutputStream(socket.getOutputStream())
            out.writeByte(kind)
            out.writeInt(payload.size)
            out.write(payload)
            out.flush()
        }

        /** The next frame from the other end, or null when it closed or timed out. */
        fun read(timeoutMs: Int): Pair<Int, ByteArray>? = try {
            socket.soTimeout = timeoutMs
            readFrame(DataInputStream(socket.getInputStream()))
        } catch (e: IOException) {
            null
        }

        fun close() = socket.close()
    }

    companion object {
        private const val MAX_FRAME = 64 * 1024 * 1024
        private const val KIND_STREAM = 3

        private fun readFrame(input: DataInputStream): Pair<Int, ByteArray> {
            val kind = input.readUnsignedByte()
            val size = input.readInt()
            if (size < 0 || size > MAX_FRAME) throw IOException("bad frame size $size")
            return kind to ByteArray(size).also { input.readFully(it) }
        }

        private fun File.readTextOrNull(): String? = try { readText().trim() } catch (e: IOException) { null }
    }
}
