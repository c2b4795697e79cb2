package com.veldato.services

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.CommunicationModeActivity
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import com.veldato.database.entities.PendingProfilePhoto
import com.veldato.database.entities.x25519PublicKeyBytes
import com.veldato.database.entities.getSendChainKeyBytes
import com.veldato.database.entities.sendChainKeyBytes
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Service for sending encrypted messages
 */
class MessageService(val context: Context) {

    companion object {
        private const val TAG = "MessageService"
        private const val RETRY_DELAY_MS = 30_000L
        private const val WARMUP_RETRY_MS = 2_000L

        /** A plain flush leaves alone a peer whose fast sends failed this many times in a row. */
        private const val MAX_PEER_FAILURES = 3

        /** When each contact was last fast-flushed (elapsedRealtime), for the per-contact limit. */
        val lastFastFlushAtByContact: MutableMap<Long, Long> = java.util.concurrent.ConcurrentHashMap()

        /** Set by an aggressive flush: the next retry cycle also resends messages sent moments ago. */
        val forceFreshFastAckRetryOnNextCycle = java.util.concurrent.atomic.AtomicBoolean(false)

        /** Consecutive failed fast sends per messaging onion (a peer state each). */
        private val retryableFailures = java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.atomic.AtomicInteger>()

        /** One lock per contact: its pending flush, its immediate deliveries, its send chain. */
        private val pendingFlushLocks = java.util.concurrent.ConcurrentHashMap<Long, Mutex>()
        private val immediateDeliveryLocks = java.util.concurrent.ConcurrentHashMap<Long, Mutex>()
        private val sendChainLocks = java.util.concurrent.ConcurrentHashMap<Long, Mutex>()

        /** The computeIfAbsent factory of one kind (MessageServiceFunction's cases). */
        @Suppress("UNCHECKED_CAST")
        private fun <K, V> factory(kind: Int) =
            MessageServiceApplyFunction(kind, MessageServiceFunction(kind)) as java.util.function.Function<K, V>

        /** The contact's send-chain lock: a send holds it from reading the chain to storing it evolved. */
        fun sendChainLock(contactId: Long): Mutex = sendChainLocks.computeIfAbsent(contactId, factory(2))

        @JvmStatic fun createContactMutex(contactId: Long): Mutex = Mutex()

        @JvmStatic fun lockImmediateDeliveryKey(contactId: Long): Mutex = Mutex()

        @JvmStatic fun getContactSendChainLock(contactId: Long): Mutex = Mutex()

        fun createDiagnosticsPeerState(onion: String) = java.util.concurrent.atomic.AtomicInteger()

        fun createPeerStateForKey(onion: String) = java.util.concurrent.atomic.AtomicInteger()

        fun formatHexByte(byte: Byte): String = "%02x".format(byte)

        @JvmStatic fun applyMutexMapper(function: Function1<Any?, Any?>, key: Any?): Any? = function(key)

        @JvmStatic fun invokeImmediateDeliveryAction(function: Function1<Any?, Any?>, key: Any?): Any? = function(key)

        @JvmStatic fun invokeSendChainAction(function: Function1<Any?, Any?>, key: Any?): Any? = function(key)

        fun applyDiagnosticsFactory(function: Function1<Any?, Any?>, key: Any?): Any? = function(key)

        fun applyRetryableFactory(function: Function1<Any?, Any?>, key: Any?): Any? = function(key)

        fun clearRetryableFailureState(onion: String) {
            retryableFailures.remove(onion)
        }

        fun clearAllRetryableFailureState() = retryableFailures.clear()

        /** Where each sent item stands in the ACK state machine. */
        val ackTracker = AckTracker()

        /** Received messages held per contact while an earlier one in the chain is missing. */
        val gapTimeoutBuffer = java.util.concurrent.ConcurrentHashMap<Long, MutableList<Message>>()

        /**
         * The local message id of this contact's message named by a reaction or control: by our
         * message id or the blob id, either as the row's id or as the correlation id of our send.
         */
        suspend fun resolveReactionTargetIdForContact(
            database: VeldaToDatabase,
            contactId: Long,
            targetMessageId: String,
            targetBlobId: String?
        ): String? {
            val dao = database.messageDao()
            for (id in listOfNotNull(targetMessageId, targetBlobId?.ifBlank { null })) {
                val found = dao.getMessageByMessageId(id) ?: dao.getMessageByCorrelationId(id)
                if (found != null && found.contactId == contactId) return found.messageId
            }
            return null
        }

        fun clearGapTimeoutBuffer(contactId: Long) {
            gapTimeoutBuffer.remove(contactId)
        }

        /** Deliveries outlive the screen that started them. */
        private val deliveryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** Waits up to timeoutMs for the deliveries under way to finish (before a wipe stops Tor). */
        suspend fun awaitPendingDeliveries(timeoutMs: Long) {
            kotlinx.coroutines.withTimeoutOrNull(timeoutMs) { deliveryScope.coroutineContext[kotlinx.coroutines.Job]!!.children.forEach { it.join() } }
        }

        /**
         * Generate a unique deterministic message ID
         * Includes timestamp and nanoSequence for uniqueness even with identical message content
         */
        fun generateDeterministicMessageId(
            messageText: String,
            senderPublicKey: String,
            receiverPublicKey: String,
            messageNonce: Long
        ): String {
            // The wall clock and nanoTime are mixed in, so identical inputs produce different IDs
            // on each call and the ID cannot be recomputed from the arguments.
            val timestamp = System.currentTimeMillis()
            val nanoSeq = System.nanoTime()

            // Combine message content with timestamp and nanoSequence for uniqueness
            val combined = messageText + senderPublicKey + receiverPublicKey +
                    messageNonce + timestamp + nanoSeq

            val hash = MessageDigest.getInstance("SHA-256")
                .digest(combined.toByteArray())

            return Base64.encodeToString(hash, Base64.NO_WRAP)
        }

        /**
         * Generate a unique ping ID for fast mode messages
         * Format: SHA256(random + timestamp + nanoSequence)
         * Returns full 32-char ping ID
         */
        fun generatePingId(): String {
            val random = ByteArray(16)
            java.security.SecureRandom().nextBytes(random)
            val timestamp = System.currentTimeMillis()
            val nanoSeq = System.nanoTime()

            @Suppress("UNCHECKED_CAST")
            val combined = random.joinToString("", transform = MessageServiceFunction(5) as (Byte) -> CharSequence) + timestamp + nanoSeq
            val hash = MessageDigest.getInstance("SHA-256").digest(combined.toByteArray())

            // The 32-byte digest encodes to 44 Base64 chars, and only the first 32 are kept.
            return Base64.encodeToString(hash, Base64.NO_WRAP).take(32)
        }

        /**
         * Determine if a message type is eligible for fast mode
         */
        fun isFastModeEligible(messageType: String): Boolean {
            // Only these three types qualify, and any other string returns false.
            return when (messageType) {
                "TEXT", "SELF_DESTRUCT", "PRIVATE_IMAGE" -> true
                else -> false
            }
        }

        /**
         * Generate a message nonce from the nanosecond clock and cryptographic randomness
         */
        fun generateMessageNonce(): Long {
            val timestamp = System.nanoTime()  // Nanosecond precision
            val random = java.security.SecureRandom().nextLong()

            // The XOR can produce any Long value, including negative ones.
            return timestamp xor random
        }
    }

    val keyManager = KeyManager.getInstance(context)

    /**
     * Encrypt a text message with the contact's send chain, store it and schedule its delivery.
     * Returns the saved message, or a failure if the contact, its key chain or encryption fails.
     */
    suspend fun sendMessage(
        contactId: Long,
        plaintext: String,
        replyToMessageId: String? = null,
        isEditMessage: Boolean = false,
        selfDestructDurationMs: Long? = null,
        correlationId: String? = null,
        enableReadReceipt: Boolean = true,
        onMessageSaved: ((Message) -> Unit)? = null
    ): Result<Message> = withContext(Dispatchers.IO) {
        // Sends to one contact take the send chain in turn: from reading it to storing it evolved.
        val sendChainLock = sendChainLock(contactId)
        val lockOwner = Any()
        try {
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, dbPassphrase)

            // A missing contact returns a failure before any key or message work.
            val contact = database.contactDao().getContactById(contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))

            val ourSigningPublicKey = keyManager.getSigningPublicKey()
            val ourSigningPrivateKey = keyManager.getSigningKeyBytes()
            val ourPublicKeyBase64 = Base64.encodeToString(ourSigningPublicKey, Base64.NO_WRAP)

            val messageNonce = generateMessageNonce()
            val messageId = generateDeterministicMessageId(
                plaintext,
                ourPublicKeyBase64,
                contact.publicKeyBase64,
                messageNonce
            )

            // A missing key chain throws, and the outer catch returns it as a failure.
            sendChainLock.lock(lockOwner)
            val keyChain = withContext(Dispatchers.IO) {
                VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase())
                    .contactKeyChainDao()
                    .getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName} (ID: $contactId)")

            // Type byte prefix: 0x00 text, 0x12 edit, 0x11 reply (JSON body)
            val messageBytes = if (replyToMessageId == null) {
                if (isEditMessage) {
                    byteArrayOf(0x12) + plaintext.toByteArray(Charsets.UTF_8)
                } else {
                    byteArrayOf(0x00) + plaintext.toByteArray(Charsets.UTF_8)
                }
            } else {
                // The DAO leaves a row's payload out; a reply to our own message hashes it into the blob id below.
                val originalMessage = database.messageDao().getMessageByMessageId(replyToMessageId)
                    ?.let { it.copy(encryptedPayload = database.messageDao().getEncryptedPayload(it.id)) }
                // If the original is missing or cannot be decrypted, the quoted text is left out
                // of the reply body.
                val originalText = if (originalMessage != null) {
                    try {
                        keyManager.decryptMessageContent(originalMessage.encryptedContent)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                // This is false when the original message is not found locally.
                val replyToSelf = originalMessage != null && originalMessage.isSentByMe

                val replyToBlobId = if (replyToSelf && !originalMessage?.encryptedPayload.isNullOrEmpty()) {
                    try {
                        // encryptedPayload is the Base64 of the sent ciphertext. Hashing the
                        // decoded bytes therefore rebuilds the same "blob_" id the original send
                        // derived from its ciphertext.
                        val payloadBytes = Base64.decode(originalMessage!!.encryptedPayload, Base64.NO_WRAP)
                        val payloadHash = Base64.encodeToString(
                            MessageDigest.getInstance("SHA-256").digest(payloadBytes),
                            Base64.NO_WRAP
                        )
                        "blob_" + payloadHash.take(28)
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to compute blob id for self-reply quote", e)
                        null
                    }
                } else if (replyToMessageId.startsWith("blob_")) {
                    replyToMessageId
                } else {
                    null
                }

                val replyJson = we.c_2()
                replyJson.v("text", plaintext)
                replyJson.v("reply_to_message_id", replyToMessageId)
                if (originalText != null && !originalText.isBlank()) {
                    // The quote is capped at the first 100 chars of the original.
                    replyJson.v("reply_to_text", originalText.take(100))
                }
                if (replyToBlobId != null && !replyToBlobId.isBlank()) {
                    replyJson.v("reply_to_blob_id", replyToBlobId)
                }
                replyJson.w("reply_to_self", replyToSelf)

                byteArrayOf(0x11) + replyJson.toString().toByteArray(Charsets.UTF_8)
            }

            // ISO-8859-1 maps every byte 0–255 to exactly one char, so the prefixed byte array
            // passes through the String with one char per byte.
            val plaintextForEncryption = String(messageBytes, Charsets.ISO_8859_1)

            val encryptionResult = RustBridge.encryptMessageWithEvolution(
                plaintextForEncryption,
                keyChain.getSendChainKeyBytes(),
                keyChain.sendCounter
            )
            val encryptedBytes = encryptionResult.ciphertext
            val evolvedKeyBase64 = Base64.encodeToString(encryptionResult.evolvedChainKey, Base64.NO_WRAP)
            // One past the counter passed to the encryption above, e.g. a message encrypted at
            // counter 7 stores 8.
            val newSendCounter = keyChain.sendCounter + 1L

            val encryptedPayload = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            // Takes the 24 bytes at offsets 9–32 of the ciphertext. A ciphertext shorter than 33
            // bytes throws here, and the catch below turns that into a failure result.
            val nonceBase64 = Base64.encodeToString(encryptedBytes.sliceArray(9 until 33), Base64.NO_WRAP)

            val currentTime = System.currentTimeMillis()
            val signatureData = (messageId + plaintext + currentTime).toByteArray(Charsets.UTF_8)
            val signatureBase64 = Base64.encodeToString(
                RustBridge.signData(signatureData, ourSigningPrivateKey),
                Base64.NO_WRAP
            )

            // Converts milliseconds to fractional seconds, e.g. 1500 becomes 1.5. A null duration
            // stays null.
            val selfDestructDurationSeconds = selfDestructDurationMs?.let { it / 1000.0 }

            // "Ping first" in Communication mode announces every message with a ping.
            val fastMode = isFastModeEligible("TEXT") && context.getSharedPreferences(CommunicationModeActivity.PREFS, Context.MODE_PRIVATE)
                .getString(CommunicationModeActivity.KEY_MODE, CommunicationModeActivity.MODE_FAST) == CommunicationModeActivity.MODE_FAST
            // A 32-byte SHA-256 digest gives 44 Base64 chars. The first 28 give a 33-char id like
            // "blob_" + 28 chars. When set, this id is stored as correlationId in place of the
            // caller's value.
            val blobId = if (fastMode) {
                val ciphertextHash = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(encryptedBytes),
                    Base64.NO_WRAP
                )
                "blob_" + ciphertextHash.take(28)
            } else {
                null
            }
            val pingId = generatePingId()
            val status = if (fastMode) 0 else 5

            val encryptedContent = keyManager.encryptMessageContent(plaintext)
            val messageType = if (isEditMessage) "EDIT" else "TEXT"

            val message = Message(
                contactId = contactId,
                messageId = messageId,
                encryptedContent = encryptedContent,
                isSentByMe = true,
                timestamp = currentTime,
                status = status,
                signatureBase64 = signatureBase64,
                nonceBase64 = nonceBase64,
                messageNonce = messageNonce,
                messageType = messageType,
                selfDestructAt = null,
                requiresReadReceipt = enableReadReceipt,
                pingId = pingId,
                pingTimestamp = currentTime,
                encryptedPayload = encryptedPayload,
                retryCount = 0,
                lastRetryTimestamp = currentTime,
                pingDelivered = false,
                correlationId = blobId ?: correlationId,
                replyToMessageId = replyToMessageId,
                selfDestructTtl = selfDestructDurationSeconds
            )

            // Evolve the send chain and store the message atomically
            val savedMessageId = database.withTransaction {
                // The key was evolved and the counter advanced for this message, so both are saved
                // in the same transaction as the insert. If either write fails, both roll back and
                // the stored chain stays at the state used before this send.
                database.contactKeyChainDao().updateSendChainKey(
                    contactId,
                    evolvedKeyBase64,
                    newSendCounter,
                    System.currentTimeMillis()
                )
                database.messageDao().insertMessage(message)
            }
            sendChainLock.unlock(lockOwner)

            val savedMessage = message.copy(id = savedMessageId)
            // This runs on the IO dispatcher after the commit and before the broadcast and
            // delivery scheduling.
            onMessageSaved?.invoke(savedMessage)

            val intent = Intent("com.veldato.NEW_PING")
            // The explicit package limits delivery of the broadcast to this app's own receivers.
            intent.setPackage(context.packageName)
            intent.putExtra("CONTACT_ID", contactId)
            context.sendBroadcast(intent)

            scheduleInitialMessageDelivery(database, savedMessage, contact, encryptedBytes, fastMode)

            Result.success(savedMessage)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send message", e)
            Result.failure(e)
        } finally {
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
    }

    /** Answers a ping whose message we already hold, so the sender stops announcing it. */
    suspend fun sendPong(pingId: String, contact: Contact): Boolean = withContext(Dispatchers.IO) {
        val pong = RustBridge.respondToPing(pingId, true)
        RustBridge.sendPongToListener(contact.messagingOnion ?: return@withContext false, pong)
    }

    /** Forgets the delivery state of a deleted thread's messages. */
    fun clearAckStateForThread(messageIds: List<String>) = ackTracker.clear(messageIds)

    /** A recorded voice message: stored, encrypted with the send chain and sent like a text. */
    suspend fun sendVoiceMessage(
        contactId: Long,
        audioBytes: ByteArray,
        durationSeconds: Int,
        selfDestructDurationMs: Long?,
        onMessageSaved: ((Message) -> Unit)?,
    ): Result<Message> =
        MessageServiceSendVoiceMessageLambda(contactId, audioBytes, durationSeconds, this, selfDestructDurationMs, onMessageSaved).sendVoiceBlock()

    /** Accepts a contact's payment request: tells them the address to pay to. */
    suspend fun sendPaymentAcceptance(
        contactId: Long,
        quote: com.veldato.crypto.NLx402Manager.PaymentQuote,
        receiveAddress: String,
    ): Result<Message> = sendPaymentAcceptanceBlock(contactId, quote, receiveAddress)

    /**
     * Edits one of our messages: the local copy gets the new text, and the contact is sent an
     * edit control (0x12 ‖ {target_message_id, target_blob_id?, new_text}).
     */
    suspend fun sendEditMessage(
        contactId: Long,
        targetMessageId: String,
        newText: String,
        targetBlobId: String?,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            database.messageDao().applyEdit(targetMessageId, keyManager.encryptMessageContent(newText))
            val control = we.c_2().v("target_message_id", targetMessageId).v("new_text", newText)
            if (!targetBlobId.isNullOrBlank()) control.v("target_blob_id", targetBlobId)
            sendControlMessage(database, contactId, 0x12, control.toString())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send edit", e)
            Result.failure(e)
        }
    }

    /** Sends a control message (kind byte ‖ JSON) on the contact's send chain, as a direct blob. */
    private suspend fun sendControlMessage(database: VeldaToDatabase, contactId: Long, kind: Byte, json: String): Result<Unit> {
        val contact = database.contactDao().getContactById(contactId) ?: return Result.failure(Exception("Contact not found"))
        val result = sendChainLock(contactId).withLock {
            val keyChain = database.contactKeyChainDao().getKeyChainByContactId(contactId)
                ?: return Result.failure(Exception("Key chain not found for contact ${contact.displayName}"))
            val plain = byteArrayOf(kind) + json.toByteArray(Charsets.UTF_8)
            RustBridge.encryptMessageWithEvolution(String(plain, Charsets.ISO_8859_1), keyChain.getSendChainKeyBytes(), keyChain.sendCounter).also {
                database.contactKeyChainDao().updateSendChainKey(
                    contactId, Base64.encodeToString(it.evolvedChainKey, Base64.NO_WRAP), keyChain.sendCounter + 1, System.currentTimeMillis()
                )
            }
        }
        val onion = contact.messagingOnion ?: return Result.failure(Exception("No messaging onion"))
        return if (RustBridge.sendMessageBlob(onion, result.ciphertext, 3)) Result.success(Unit)
        else Result.failure(Exception("Control delivery failed"))
    }

    /** This contact's conversation, oldest first. */
    suspend fun getMessagesForContact(contactId: Long): List<Message> =
        VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase()).messageDao().getMessagesForContact(contactId)

    /**
     * Opens a message blob that a contact (its X25519 key) sent back on a connection, and stores
     * it as the Tor service stores a pushed blob (ACK included). The stored row, or null for a
     * control or profile update; a failure when the service is not running or the blob did not
     * open.
     */
    suspend fun receiveMessage(
        encryptedMessageBase64: String,
        senderX25519PublicKey: ByteArray,
        senderOnionAddress: String,
        messageType: String,
        voiceDuration: Int = 0,
        pingId: String? = null
    ): Result<Message?> = withContext(Dispatchers.IO) {
        runCatching {
            val service = TorService.instance ?: throw IllegalStateException("Tor service not running")
            val blob = Base64.decode(encryptedMessageBase64, Base64.NO_WRAP)
            val blobId = "blob_" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(blob), Base64.NO_WRAP).take(28)
            // No open connection (-1): the ACK goes to the sender's messaging onion.
            service.handleIncomingMessage(ByteArray(8) { -1 } + byteArrayOf(3) + senderX25519PublicKey + blob)
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            if (!database.receivedIdDao().exists(blobId, "MESSAGE")) {
                throw IllegalStateException("$messageType blob from $senderOnionAddress not stored")
            }
            database.messageDao().getMessageByMessageId(blobId)
        }
    }

    /**
     * Sends a stored outgoing message again now: the stored ciphertext goes straight to the
     * contact, or, when the contact can't be reached, a ping announces it.
     */

    suspend fun retryMessageNow(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            val message = database.messageDao().getMessageById(id) ?: return@withContext Result.failure(Exception("Message not found"))
            val contact = database.contactDao().getContactById(message.contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))
            val payload = database.messageDao().getEncryptedPayload(id) ?: message.encryptedPayload
                ?: return@withContext Result.failure(Exception("Nothing stored to resend"))
            val sent = applyFastSendResult(database, message, contact, Base64.decode(payload, Base64.NO_WRAP), 3, "retry")
            if (sent) Result.success(Unit) else sendPingForMessage(message)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun flushNow(fromNetworkRestore: Boolean, source: String): Result<Int> = flushNow(source, fromNetworkRestore)

    /** Tells the contact that the quote is paid: a PAYMENT_SENT with the transaction's signature, announced by a ping. */
    suspend fun sendPaymentConfirmation(contactId: Long, quote: com.veldato.crypto.NLx402Manager.PaymentQuote, paymentReference: String): Result<Message> =
        sendPaymentConfirmationOuter(contactId, quote, paymentReference)

    /** Asks the contact to pay the quote: a PAYMENT_REQUEST announced by a ping. */
    suspend fun sendPaymentRequest(contactId: Long, quote: com.veldato.crypto.NLx402Manager.PaymentQuote): Result<Message> =
        sendPaymentRequestBlock(contactId, quote)

    /** The contact's ratchet state, or null when there is none. */
    suspend fun loadSendChain(context: Context, contactId: Long): com.veldato.database.entities.ContactKeyChain? =
        com.veldato.crypto.KeyChainManager.getKeyChain(context, contactId)

    /** Resends the queue now, whatever its backoff (the Tor health screen's retry). */
    suspend fun retryQueuedMessages(): Result<Int> = flushNow("manual", true)

    /**
     * Resends each stored message still waiting for its contact's ACK (oldest first, up to 20),
     * straight to the contact. A plain pass skips peers that keep failing and messages sent in the
     * last RETRY_DELAY_MS; an aggressive one, or the cycle after it, takes them all.
     */
    suspend fun retryAllPendingMessages(aggressive: Boolean = false, reason: String = ""): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            val now = System.currentTimeMillis()
            val fresh = forceFreshFastAckRetryOnNextCycle.getAndSet(false) || aggressive
            var delivered = 0
            val candidates = database.messageDao().getStoredPayloadFastRetryCandidates(if (fresh) now else now - RETRY_DELAY_MS, 20)
            for (message in candidates.sortedWith(retryAllPendingMessagesComparator)) {
                val contact = database.contactDao().getContactById(message.contactId) ?: continue
                val failures = contact.messagingOnion?.let { retryableFailures[it]?.get() } ?: 0
                if (!aggressive && failures >= MAX_PEER_FAILURES) continue
                if (sendStoredPayloadFast(database, message, contact, "retry-all $reason", true, true, false)) delivered++
            }
            Result.success(delivered)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "retryAllPendingMessages($reason) failed", e)
            Result.failure(e)
        }
    }

    /** Sends this contact's waiting messages at once, e.g. after its pong. */
    suspend fun sendPendingMessagesForContact(contactId: Long): Result<Int> = withContext(Dispatchers.IO) {
        val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
        val contact = database.contactDao().getContactById(contactId) ?: return@withContext Result.failure(Exception("Contact not found"))
        var delivered = 0
        pendingFlushLocks.computeIfAbsent(contactId, factory(0)).withLock {
            for (message in database.messageDao().getStoredPayloadFastRetryCandidatesForContact(contactId, System.currentTimeMillis(), 20)) {
                if (sendStoredPayloadFast(database, message, contact, "pending", true, true, true)) delivered++
            }
        }
        Result.success(delivered)
    }

    /** Waits up to timeoutMs for Tor's transport gate to open; false when it stayed closed. */
    suspend fun awaitFastSendGate(tag: String, timeoutMs: Long): Boolean {
        val open = TorService.transportGate?.awaitOpen(timeoutMs) ?: false
        if (!open) Log.w(TAG, "[$tag] transport gate closed after ${timeoutMs}ms")
        return open
    }

    /**
     * Pushes a stored message's ciphertext (reloaded: list queries leave it out) to its contact.
     * Failures count against the contact's onion when recordFailure, successes clear it when
     * clearOnSuccess, and a failed push falls back to a ping when pingOnFailure.
     */
    suspend fun sendStoredPayloadFast(
        database: VeldaToDatabase,
        message: Message,
        contact: Contact,
        reason: String,
        recordFailure: Boolean,
        clearOnSuccess: Boolean,
        pingOnFailure: Boolean
    ): Boolean {
        val payload = database.messageDao().getEncryptedPayload(message.id) ?: return false
        val onion = contact.messagingOnion ?: ""
        val sent = applyFastSendResult(database, message, contact, Base64.decode(payload, Base64.NO_WRAP), 3, reason)
        if (sent && clearOnSuccess) retryableFailures.remove(onion)
        if (!sent && recordFailure) {
            retryableFailures.computeIfAbsent(onion, factory(4)).incrementAndGet()
            app.tor.RetryFailureRegistry.failures.merge(onion, 1, Int::plus)
        }
        if (!sent && pingOnFailure) sendFallbackPingAfterFastFailure(message, reason)
        return sent
    }

    /** Starts the first delivery of a stored message without holding up the caller. */
    fun scheduleInitialMessageDelivery(
        database: VeldaToDatabase,
        message: Message,
        contact: Contact,
        encryptedBytes: ByteArray,
        useFastMode: Boolean
    ) {
        deliveryScope.launch {
            immediateDeliveryLocks.computeIfAbsent(contact.id, factory(1)).withLock {
                deliverInitialMessage(useFastMode, message, database, contact, encryptedBytes)
            }
        }
    }

    /**
     * Fast mode: the ciphertext goes straight to the contact's messaging onion as a typed blob.
     * True when the transport took it; the row is then marked sent until the contact's ACK.
     */
    suspend fun applyFastSendResult(
        database: VeldaToDatabase,
        message: Message,
        contact: Contact,
        ciphertext: ByteArray,
        wireType: Byte,
        label: String
    ): Boolean = withContext(Dispatchers.IO) {
        val onion = contact.messagingOnion
        if (onion.isNullOrBlank()) {
            Log.w(TAG, "[$label] ${contact.displayName} has no messaging onion")
            return@withContext false
        }
        // Marked sent first: the contact's ACK can come back before the send returns.
        database.messageDao().updatePingDeliveredStatus(message.id, true, 1)
        val sent = RustBridge.sendMessageBlob(onion, ciphertext, wireType)
        val now = System.currentTimeMillis()
        if (sent) {
            database.messageDao().updateRetryState(message.id, message.retryCount, now)
            com.veldato.workers.MessageRetryWorker.schedule(context)
        } else {
            database.messageDao().updatePingDeliveredStatus(message.id, message.pingDelivered, message.status)
            database.messageDao().updateRetryStateWithError(
                message.id, message.retryCount + 1, now, now + RETRY_DELAY_MS, "$label: transport unavailable"
            )
        }
        broadcastMessageStatusChanged(message.contactId)
        sent
    }

    /** After a failed fast send the message is announced with a ping instead. */
    suspend fun sendFallbackPingAfterFastFailure(message: Message, label: String) {
        val result = sendPingForMessage(message)
        val error = result.exceptionOrNull()?.message ?: return
        Log.w(TAG, "[$label] Fallback ping failed for ${message.messageId}: $error")
        if (error.contains("warming up")) {
            scheduleWarmupPingRetry(message, WARMUP_RETRY_MS, label)
        }
    }

    /**
     * Announces a stored message to its recipient: a ping sealed to the contact's X25519 key,
     * carrying the ping id and our signing key. The contact answers with a pong when it will take
     * the message. Fails with "warming up" while Tor is still bootstrapping.
     */
    suspend fun sendPingForMessage(message: Message): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            val contact = database.contactDao().getContactById(message.contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))
            val onion = contact.messagingOnion
            if (onion.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Contact has no messaging onion"))
            }
            if (RustBridge.getBootstrapStatus() < 100) {
                return@withContext Result.failure(Exception("Tor warming up, retry in ${WARMUP_RETRY_MS}ms"))
            }
            val pingJson = we.c_2()
                .v("ping_id", message.pingId ?: generatePingId())
                .v("sender_ed25519", Base64.encodeToString(keyManager.getSigningPublicKey(), Base64.NO_WRAP))
                .v("timestamp", System.currentTimeMillis())
            (message.encryptedPayload ?: database.messageDao().getEncryptedPayload(message.id))?.let { payload ->
                val hash = MessageDigest.getInstance("SHA-256").digest(Base64.decode(payload, Base64.NO_WRAP))
                pingJson.v("blob_id", "blob_" + Base64.encodeToString(hash, Base64.NO_WRAP).take(28))
            }
            val wire = RustBridge.encryptMessage(pingJson.toString(), contact.x25519PublicKeyBytes)
                ?: return@withContext Result.failure(Exception("Failed to seal ping"))
            sendPingStoreWireBytes(database, message, Base64.encodeToString(wire, Base64.NO_WRAP))
            if (!RustBridge.sendPing(onion, wire)) {
                return@withContext Result.failure(Exception("Ping delivery failed"))
            }
            sendPingMarkTransportSent(database, message)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Tries the ping again once Tor has had time to finish bootstrapping. */
    fun scheduleWarmupPingRetry(message: Message, delayMs: Long, label: String) {
        deliveryScope.launch { retryWarmupPing(delayMs, message, label) }
    }

    /** The ping left this device: it counts as sent until the contact's pong. */
    suspend fun markPingTransportSent(database: VeldaToDatabase, messageId: Long, contactId: Long) {
        database.messageDao().updatePingDeliveredStatus(messageId, true, 1)
        com.veldato.workers.MessageRetryWorker.schedule(context)
        broadcastMessageStatusChanged(contactId)
    }

    /** Tells open screens that a message of this contact changed state. */
    fun broadcastMessageStatusChanged(contactId: Long) {
        val intent = Intent("com.veldato.MESSAGE_STATUS_CHANGED")
        intent.setPackage(context.packageName)
        intent.putExtra("CONTACT_ID", contactId)
        context.sendBroadcast(intent)
    }

    /** Remembers that this contact still needs our profile photo, for the next flush. */
    fun queueProfilePhotoDelivery(contactId: Long) {
        deliveryScope.launch {
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            val now = System.currentTimeMillis()
            database.pendingProfilePhotoDao().upsert(PendingProfilePhoto(contactId, 0, now + RETRY_DELAY_MS, now))
        }
    }

    /**
     * Result of sending a message
     */
    data class SendResult(
        val success: Boolean,
        val messageId: String?,
        val error: String? = null
    )

    /**
     * Encrypt and store a sticker message, then try to deliver it
     *
     * @param contactId Recipient contact ID
     * @param assetPath Path of the sticker asset
     * @param onMessageSaved Called with the stored message once it has its database ID
     * @return The saved Message on success
     */
    suspend fun sendStickerMessage(
        contactId: Long,
        assetPath: String,
        onMessageSaved: ((Message) -> Any?)? = null
    ): Result<Message> = withContext(Dispatchers.IO) {
        // The send chain is taken as sendMessage takes it.
        val sendChainLock = sendChainLock(contactId)
        val lockOwner = Any()
        try {
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, dbPassphrase)

            val contact = database.contactDao().getContactById(contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))

            val ourSigningPublicKey = keyManager.getSigningPublicKey()
            val ourPrivateKey = keyManager.getSigningKeyBytes()
            val ourPublicKeyBase64 = Base64.encodeToString(ourSigningPublicKey, Base64.NO_WRAP)

            val nonce = generateMessageNonce()
            // The fresh nonce goes into the ID, so sending the same sticker twice yields two
            // distinct message IDs.
            val messageId = generateDeterministicMessageId(
                assetPath,
                ourPublicKeyBase64,
                contact.publicKeyBase64,
                nonce
            )

            val assetBytes = assetPath.toByteArray(Charsets.UTF_8)

            sendChainLock.lock(lockOwner)
            val keyChain = withContext(Dispatchers.IO) {
                VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase())
                    .contactKeyChainDao()
                    .getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

            // Type byte 0x0E marks a sticker payload
            val stickerPayload = String(byteArrayOf(0x0E) + assetBytes, Charsets.ISO_8859_1)

            val encryptionResult = RustBridge.encryptMessageWithEvolution(
                stickerPayload,
                keyChain.getSendChainKeyBytes(),
                keyChain.sendCounter
            )
            val encryptedBytes = encryptionResult.ciphertext
            val evolvedChainKeyBase64 = Base64.encodeToString(encryptionResult.evolvedChainKey, Base64.NO_WRAP)
            // The counter moves by exactly one per encrypted message, matching the single
            // evolution step just applied.
            val newSendCounter = keyChain.sendCounter + 1

            val encryptedBase64 = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            // Takes the 24 bytes at offsets 9 through 32 of the ciphertext, so a ciphertext
            // shorter than 33 bytes throws here and returns a failure before the chain key is
            // stored.
            val nonceBase64 = Base64.encodeToString(encryptedBytes.sliceArray(9 until 33), Base64.NO_WRAP)

            val timestamp = System.currentTimeMillis()
            val signatureData = (messageId + timestamp).toByteArray(Charsets.UTF_8)
            val signatureBase64 = Base64.encodeToString(RustBridge.signData(signatureData, ourPrivateKey), Base64.NO_WRAP)

            val pingId = generatePingId()

            val blobHash = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(encryptedBytes),
                Base64.NO_WRAP
            )
            // A Base64 SHA-256 digest is 44 chars. Keeping the first 28 gives a 33-char ID that is
            // the same for identical ciphertext.
            val blobId = "blob_" + blobHash.take(28)

            // The content is held only in encryptedPayload and attachmentData. encryptedContent
            // stays empty for stickers.
            val message = Message(
                contactId = contactId,
                messageId = messageId,
                encryptedContent = "",
                isSentByMe = true,
                timestamp = timestamp,
                status = 0,
                signatureBase64 = signatureBase64,
                nonceBase64 = nonceBase64,
                messageNonce = nonce,
                messageType = "STICKER",
                attachmentType = "sticker",
                attachmentData = assetPath,
                pingId = pingId,
                pingTimestamp = timestamp,
                encryptedPayload = encryptedBase64,
                retryCount = 0,
                lastRetryTimestamp = timestamp,
                pingDelivered = false,
                correlationId = blobId
            )

            // Advance the send chain and store the message atomically
            val savedMessageId = database.withTransaction {
                // Both writes commit or roll back together. The ciphertext was made with the old
                // key, so advancing the key without storing the message, or the reverse, would
                // leave the chain and the stored messages out of step.
                database.contactKeyChainDao().updateSendChainKey(contactId, evolvedChainKeyBase64, newSendCounter)
                database.messageDao().insertMessage(message)
            }
            sendChainLock.unlock(lockOwner)

            // Room returns the generated row ID. Callers and the callback get a copy carrying it.
            val savedMessage = message.copy(id = savedMessageId)
            onMessageSaved?.invoke(savedMessage)

            // setPackage limits the broadcast to this app. It is sent only after the commit, so
            // receivers can load the new row.
            val intent = Intent("com.veldato.NEW_PING")
            intent.setPackage(context.packageName)
            intent.putExtra("CONTACT_ID", contactId)
            context.sendBroadcast(intent)

            // Cancellation is rethrown so the coroutine stops rather than falling back. Other
            // exceptions reach the outer catch.
            val fastSendOk = try {
                applyFastSendResult(database, savedMessage, contact, encryptedBytes, 0x0E, "FAST_MODE sticker")
            } catch (e: CancellationException) {
                throw e
            }

            // The fallback ping runs only when the fast path reports false, not when it throws.
            if (!fastSendOk) {
                sendFallbackPingAfterFastFailure(savedMessage, "FAST_MODE sticker")
            }

            Result.success(savedMessage)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("MessageService", "Failed to send sticker message", e)
            Result.failure(e)
        } finally {
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
    }

    /**
     * Retrieve messages from a contact's conversation
     *
     * @param contactId Your contact ID
     * @param contactPublicKey Other person's Ed25519 public key
     * @param limit Maximum number of messages to retrieve
     * @param offset Pagination offset
     * @return List of Message objects
     */
    suspend fun retrieveMessages(
        contactId: Long,
        contactPublicKey: ByteArray,
        limit: Int = 50,
        offset: Int = 0
    ): Result<List<Message>> = withContext(Dispatchers.IO) {
        try {
            // Get database instance
            val passphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, passphrase)

            // Load messages from database
            val messages = database.messageDao().getMessagesForContact(contactId)

            // Apply pagination
            val paginatedMessages = messages.drop(offset).take(limit)

            Result.success(paginatedMessages)

        } catch (e: Exception) {
            Log.e("MessageService", "Failed to retrieve messages: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Translate Solana payment error messages to user-friendly text
     */
    private fun translatePaymentError(error: String): String {
        val errorLower = error.lowercase()

        // The first matching branch wins, so the funds checks come before the generic ones. The
        // "0" test matches any zero digit anywhere in the text.
        return when {
            // Insufficient funds errors
            errorLower.contains("insufficient") ->
                "Insufficient funds. Please add SOL to your wallet."

            errorLower.contains("balance") && errorLower.contains("0") ->
                "Insufficient funds. Please add SOL to your wallet."

            errorLower.contains("lamports") && (errorLower.contains("0") || errorLower.contains("low")) ->
                "Insufficient funds. Please add SOL to your wallet."

            // Common Solana errors
            errorLower.contains("account not found") ->
                "Payment account not available"

            errorLower.contains("invalid account") ->
                "Invalid wallet address"

            errorLower.contains("transaction failed") ||
            errorLower.contains("transaction error") ->
                "Payment failed. Please try again."

            // Rent exemption
            errorLower.contains("rent") ->
                "Cannot pay due to rent exemption requirements"

            // Default - preserve original but make it cleaner
            else -> "Payment failed: $error"
        }
    }

    /** Sends our profile photo (Base64; empty clears it) to each confirmed contact. */
    suspend fun broadcastProfileUpdate(photoBase64: String) =
        VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase()).contactDao().getAllContacts()
            .forEach { broadcastProfileUpdateResult(it, photoBase64) }

    /** Sends our profile photo (Base64; empty clears it) to one contact; a failure is not queued. */
    suspend fun sendProfileUpdate(contactId: Long, photoBase64: String): Result<Unit> =
        sendProfileUpdateOnIo(contactId, photoBase64, autoQueue = false)

    private suspend fun sendProfileUpdateOnIo(
        contactId: Long,
        photoBase64: String,
        autoQueue: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        sendProfileUpdateBlock(contactId, photoBase64, autoQueue)
    }

    /**
     * Failures other than cancellation come back as Result.failure. With autoQueue, a false delivery
     * or a thrown error queues the photo, but a missing contact or blank onion returns without
     * queueing.
     */
    private suspend fun sendProfileUpdateBlock(
        contactId: Long,
        photoBase64: String,
        autoQueue: Boolean
    ): Result<Unit> {
        val sendChainLock = sendChainLock(contactId)
        val lockOwner = Any()
        return try {
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, dbPassphrase)
            val contact = database.contactDao().getContactById(contactId)
                ?: return Result.failure(Exception("Contact not found"))

            sendChainLock.lock(lockOwner)
            val keyChain = withContext(Dispatchers.IO) {
                database.contactKeyChainDao().getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

            // Build plaintext payload: [0x0F protocol byte][photo bytes or empty]
            val photoBytes = if (photoBase64.isNotBlank()) {
                Base64.decode(photoBase64, Base64.NO_WRAP)
            } else {
                ByteArray(0)
            }
            // The leading 0x0F marks a profile update. An empty photo gives the 1-byte payload [0x0F],
            // and a 3-byte photo gives 4 bytes.
            val plaintext = byteArrayOf(0x0F.toByte()) + photoBytes

            // Encrypt via Rust FFI
            val encryptResult = RustBridge.encryptMessageWithEvolution(
                String(plaintext, Charsets.ISO_8859_1),
                keyChain.sendChainKeyBytes,
                keyChain.sendCounter
            )
            // The send chain advances before any delivery attempt, so each call consumes one counter
            // value even if nothing is sent.
            val encryptedPayload = encryptResult.ciphertext

            // Immediately update send chain state
            database.contactKeyChainDao().updateSendChainKey(
                contactId,
                Base64.encodeToString(encryptResult.evolvedChainKey, Base64.NO_WRAP),
                keyChain.sendCounter + 1,
                System.currentTimeMillis()
            )
            sendChainLock.unlock(lockOwner)

            // Send via raw blob
            val messagingOnion = contact.messagingOnion ?: ""
            if (messagingOnion.isBlank()) {
                return Result.failure(Exception("Contact has no messaging onion"))
            }

            val delivered = RustBridge.sendMessageBlob(messagingOnion, encryptedPayload, 0x0F.toByte())

            if (delivered) {
                // Without auto-queueing, clear the pending profile photo row for this contact
                if (!autoQueue) {
                    // A failed cleanup is ignored so that a delivered update still reports success.
                    try { database.pendingProfilePhotoDao().delete(contactId) } catch (_: Exception) {}
                }
                Result.success(Unit)
            } else {
                Log.w("MessageService", "Profile update delivery failed for ${contact.displayName}")
                if (autoQueue) {
                    queueProfilePhotoDelivery(contactId)
                }
                Result.failure(Exception("Profile update delivery failed"))
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate rather than become a failure Result, and must not
            // queue the photo.
            throw e
        } catch (e: Exception) {
            Log.e("MessageService", "Failed to send profile update to contact $contactId", e)
            if (autoQueue) {
                queueProfilePhotoDelivery(contactId)
            }
            Result.failure(e)
        } finally {
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
    }

    /** The ACK state of sent items, moved on by each PING_ACK, PONG and MESSAGE_ACK. */
    class AckTracker {
        private val states = java.util.concurrent.ConcurrentHashMap<String, com.veldato.models.AckState>()

        /** Applies an ACK; false when it is not a valid step from the item's current state. */
        fun processAck(itemId: String, ackType: String): Boolean {
            val next = (states[itemId] ?: com.veldato.models.AckState.NONE).transitionTo(ackType) ?: return false
            states[itemId] = next
            return true
        }

        fun getState(itemId: String): com.veldato.models.AckState? = states[itemId]

        fun clear(itemIds: Collection<String>) = itemIds.forEach { states.remove(it) }
    }
}

/** The file name of an image message under image_messages: the SHA-256 of its message id in hex, as received images are named. */
fun safeAttachmentFileName(messageId: String): String =
    MessageDigest.getInstance("SHA-256").digest(messageId.toByteArray()).joinToString("") { "%02x".format(it.toInt() and 0xFF) }
