package com.veldato.crypto

import arti.OnionNetwork
import java.io.File
import java.nio.ByteBuffer

/**
 * The Tor side of the native core: hidden services, connections, and the frames the app sends
 * over them. A frame on a connection is kind ‖ length ‖ payload (see OnionNetwork); the payloads
 * are: ping (kind 1) sender X25519 key ‖ sealed ping; tap (4) sender X25519 key ‖ item id; message (2, voice 3) wire type ‖ sender X25519 key ‖ blob
 * (a voice connection carries a call signal, or a call circuit's packets one frame each); pong (6) sender X25519
 * key ‖ pong; ack (7) sender X25519 key ‖ type length ‖ type ‖ item id; friend request (5)
 * phase ‖ attempt id length (2) ‖ attempt id ‖ payload, answered by a receipt (0x7F).
 */
class OnionTransport(private val network: OnionNetwork) {
    @Volatile private var localX25519PublicKey: ByteArray = ByteArray(32)

    /** Starts the Tor client; getBootstrapStatus reports its progress (100 = ready). */
    fun startArti(dataDir: String): Boolean {
        File(dataDir).mkdirs()
        network.bootstrap()
        return true
    }

    fun getBootstrapStatus(): Int = network.bootstrapPercent

    /** When a round trip over Tor last succeeded (0 = never). */
    fun getLastTorProofMs(): Long = network.lastProofMs

    /** Asks Tor for new circuits for new connections. */
    fun sendNewnym() = network.newIdentity()

    fun shutdownArti() = network.shutdown()

    fun resetArtiGuardState(): String {
        network.newIdentity()
        return "guard state reset; circuit generation ${network.circuitGeneration}"
    }

    /**
     * Publishes the messaging and voice services from their hidden-service folders (their
     * hostname files name the onions); messages sent from here carry our X25519 key.
     */
    fun startListeners(messagingServiceDir: String, voiceServiceDir: String, ourX25519PublicKey: ByteArray): Boolean {
        localX25519PublicKey = ourX25519PublicKey
        network.publish("messaging", hostname(messagingServiceDir) ?: return false)
        network.publish("voice", hostname(voiceServiceDir) ?: return false)
        return true
    }

    fun stopListeners() {
        network.stop("messaging")
        network.stop("voice")
    }

    /** Publishes the friend-request service from its hidden-service folder. */
    fun startHiddenServiceListener(friendRequestServiceDir: String): Boolean {
        network.publish("friend_req", hostname(friendRequestServiceDir) ?: return false)
        return true
    }

    fun stopHiddenServiceListener() = network.stop("friend_req")

    private fun hostname(dir: String): String? =
        File(dir, "hostname").takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.endsWith(".onion") }

    /**
     * The next inbound event: 1 ‖ kind ‖ connection id (8, little-endian) ‖ payload, or null
     * after timeoutMs. A friend request is acknowledged to its sender as soon as it arrives.
     */
    fun pollIncomingEventBlocking(timeoutMs: Long): ByteArray? {
        val frame = network.poll(timeoutMs) ?: return null
        if (frame.size >= 10 && frame[1].toInt() == KIND_FRIEND_REQUEST) {
            val connectionId = ByteBuffer.wrap(frame, 2, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).long
            network.inbound(connectionId)?.let { runCatching { it.write(KIND_RECEIPT, ByteArray(0)) } }
            network.closeInbound(connectionId)
        }
        return frame
    }

    /** Delivers a typed message blob (type ‖ our X25519 key ‖ payload) to a messaging onion. */
    fun sendMessageBlob(onionAddress: String, encryptedPayload: ByteArray, messageTypeByte: Byte): Boolean {
        val kind = if (messageTypeByte == WIRE_VOICE) KIND_VOICE else KIND_MESSAGE
        return sendAwaitingAck(onionAddress, kind, byteArrayOf(messageTypeByte) + localX25519PublicKey + encryptedPayload)
    }

    /** Announces a waiting message: our X25519 key ‖ ping wire, to the recipient's messaging onion. */
    fun sendPing(onionAddress: String, pingWire: ByteArray): Boolean =
        sendAwaitingAck(onionAddress, KIND_PING, localX25519PublicKey + pingWire)

    /**
     * Sends one frame; the recipient acknowledges on the same connection once it has stored the
     * item, and that ACK is handed on as an inbound event (kind 7).
     */
    private fun sendAwaitingAck(onionAddress: String, kind: Int, payload: ByteArray): Boolean {
        val connection = network.connect(onionAddress, kind, payload) ?: return false
        val reply = try { connection.read(ACK_WAIT_MS) } catch (e: java.io.IOException) { null }
        connection.close()
        if (reply != null && reply.first == KIND_ACK) network.deliver(KIND_ACK, 0, reply.second)
        network.proven()
        return true
    }

    /** Tells a contact that a message (item id) is waiting for it: our X25519 key ‖ item id. */
    fun sendTap(onionAddress: String, itemId: String): Boolean =
        sendOnce(onionAddress, KIND_TAP, localX25519PublicKey + itemId.toByteArray(Charsets.UTF_8))

    /** The pong answering a ping: 0x0F ‖ approved ‖ consent ‖ ping id. */
    fun respondToPing(pingId: String, approved: Boolean, consent: Boolean = false): ByteArray {
        require(pingId.isNotEmpty()) { "No ping id" }
        return byteArrayOf(0x0F, if (approved) 1 else 0, if (consent) 1 else 0) + pingId.toByteArray(Charsets.UTF_8)
    }

    /** Sends a pong to the sender's messaging onion (a new connection). */
    fun sendPongToListener(onionAddress: String, pongBytes: ByteArray): Boolean =
        sendOnce(onionAddress, KIND_PONG, localX25519PublicKey + pongBytes)

    /** Answers a ping on the connection it came in on and waits for the message the sender sends back. */
    fun sendPongBytes(connectionId: Long, pongBytes: ByteArray): ByteArray? {
        val connection = network.inbound(connectionId) ?: return null
        return try {
            connection.write(KIND_PONG, localX25519PublicKey + pongBytes)
            val (kind, payload) = connection.read(30_000) ?: return null
            if (kind == KIND_MESSAGE || kind == KIND_VOICE) payload.also { network.proven() } else null
        } catch (e: java.io.IOException) {
            null
        }
    }

    /** Ends an inbound connection that gets no answer, so its sender stops waiting. */
    fun closeConnection(connectionId: Long) = network.closeInbound(connectionId)

    fun isConnectionAlive(connectionId: Long): Boolean = network.inbound(connectionId)?.isOpen == true

    /** Acknowledges an item on the connection it came in on. */
    fun sendAckOnConnection(connectionId: Long, itemId: String, ackType: String, senderX25519PublicKey: ByteArray): Boolean {
        val connection = network.inbound(connectionId) ?: return false
        return try {
            connection.write(KIND_ACK, ackPayload(itemId, ackType))
            network.closeInbound(connectionId)
            true
        } catch (e: java.io.IOException) {
            network.closeInbound(connectionId)
            false
        }
    }

    /** Acknowledges an item to its sender's messaging onion (a new connection). */
    fun sendDeliveryAck(itemId: String, ackType: String, senderEd25519PublicKey: ByteArray, senderX25519PublicKey: ByteArray, onionAddress: String): Boolean {
        if (onionAddress.isBlank()) return false
        return sendOnce(onionAddress, KIND_ACK, ackPayload(itemId, ackType))
    }

    /** Sends one frame on a new connection and closes it. */
    private fun sendOnce(onionAddress: String, kind: Int, payload: ByteArray): Boolean {
        val connection = network.connect(onionAddress, kind, payload) ?: return false
        connection.close()
        network.proven()
        return true
    }

    /** our X25519 key ‖ ack type length ‖ ack type ‖ item id. */
    private fun ackPayload(itemId: String, ackType: String): ByteArray {
        val type = ackType.toByteArray(Charsets.US_ASCII)
        return localX25519PublicKey + byteArrayOf(type.size.toByte()) + type + itemId.toByteArray(Charsets.UTF_8)
    }

    /** A call signal boxed by senderX25519PublicKey, to a voice onion: WIRE_VOICE ‖ sender key ‖ signal. */
    fun sendVoiceSignal(onionAddress: String, signal: ByteArray, senderX25519PublicKey: ByteArray): Boolean =
        sendAwaitingAck(onionAddress, KIND_VOICE, byteArrayOf(WIRE_VOICE) + senderX25519PublicKey + signal)

    private class VoiceCircuits(val onion: String, val connections: Array<OnionNetwork.Connection?>)

    private val voiceSessions = java.util.concurrent.ConcurrentHashMap<String, VoiceCircuits>()

    /** A call's circuits: one connection each to the contact's voice onion, opened with its first packet. */
    fun createVoiceSession(callId: String, voiceOnion: String, numCircuits: Int): Boolean {
        voiceSessions[callId] = VoiceCircuits(voiceOnion, arrayOfNulls(maxOf(numCircuits, VOICE_CIRCUITS)))
        return true
    }

    /**
     * One call packet on its circuit: WIRE_AUDIO ‖ our X25519 key ‖ call id length ‖ call id ‖
     * seq (4) ‖ circuit ‖ packet type ‖ timestamp (8) ‖ sealed data.
     */
    fun sendAudioPacket(callId: String, seq: Int, tsMs: Long, data: ByteArray, circuit: Int, packetType: Int): Boolean {
        val session = voiceSessions[callId] ?: return false
        if (circuit !in session.connections.indices) return false
        val id = callId.toByteArray(Charsets.UTF_8)
        val packet = ByteBuffer.allocate(1 + 32 + 1 + id.size + 4 + 1 + 1 + 8 + data.size).put(WIRE_AUDIO).put(localX25519PublicKey)
            .put(id.size.toByte()).put(id).putInt(seq).put(circuit.toByte()).put(packetType.toByte()).putLong(tsMs).put(data).array()
        synchronized(session) {
            val open = session.connections[circuit]
            if (open != null) {
                try {
                    open.write(KIND_VOICE, packet)
                    return true
                } catch (e: java.io.IOException) {
                    open.close()
                }
            }
            session.connections[circuit] = network.connect(session.onion, KIND_VOICE, packet) ?: return false
            return true
        }
    }

    /** Drops a circuit; its next packet opens a new one. */
    fun rebuildVoiceCircuit(callId: String, circuit: Int, epoch: Int): Boolean {
        val session = voiceSessions[callId] ?: return false
        synchronized(session) {
            session.connections.getOrNull(circuit)?.close()
            session.connections[circuit] = null
        }
        return true
    }

    fun closeVoiceSession(callId: String) {
        voiceSessions.remove(callId)?.let { session -> synchronized(session) { session.connections.forEach { it?.close() } } }
    }

    /** phase ‖ attempt id length (2) ‖ attempt id ‖ payload, to a friend-request onion. */
    fun sendFriendRequest(onionAddress: String, phase: Int, payload: ByteArray, attemptId: String): RustBridge.FriendRequestSendResult {
        if (network.bootstrapPercent < 100) return RustBridge.FriendRequestSendResult.NO_TRANSPORT
        val id = attemptId.toByteArray(Charsets.UTF_8)
        val frame = byteArrayOf(phase.toByte(), (id.size shr 8).toByte(), id.size.toByte()) + id + payload
        val connection = network.connect(onionAddress, KIND_FRIEND_REQUEST, frame) ?: return RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK
        return try {
            val receipt = connection.read(30_000)
            if (receipt?.first == KIND_RECEIPT) {
                network.proven()
                RustBridge.FriendRequestSendResult.ACCEPTED
            } else {
                RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK
            }
        } catch (e: java.io.IOException) {
            RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK
        } finally {
            connection.close()
        }
    }

    companion object {
        const val ACK_WAIT_MS = 15_000
        const val KIND_PING = 1
        const val KIND_MESSAGE = 2
        const val KIND_VOICE = 3
        const val KIND_TAP = 4
        const val KIND_FRIEND_REQUEST = 5
        const val KIND_PONG = 6
        const val KIND_ACK = 7
        const val KIND_RECEIPT = 0x7F
        const val WIRE_VOICE: Byte = 0x04
        const val WIRE_AUDIO: Byte = 0x05
        const val VOICE_CIRCUITS = 6
    }
}
