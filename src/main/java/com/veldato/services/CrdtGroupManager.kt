package com.veldato.services

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.CrdtOpLog
import com.veldato.database.entities.Group
import com.veldato.database.entities.GroupPeer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Groups as a replicated log of signed operations. Every change (create, invite, accept, remove,
 * roles, permissions, metadata, messages) is an op that its author signs and sends to the other
 * members as a 0x30 blob; each device replays the log in Lamport order to get the same members,
 * roles and metadata.
 */
class CrdtGroupManager private constructor(context: Context) {

    private val context = context.applicationContext
    private val keyManager = KeyManager.getInstance(context)

    /** Caps how many sends to peers run at once. */
    val broadcastSemaphore = Semaphore(BROADCAST_PERMITS)

    private val databaseHolder = lazy(IpfsServiceSupplier(2, this))
    private val database: VeldaToDatabase get() = databaseHolder.value as VeldaToDatabase

    val inviteDispatcher = InviteDispatcher()

    data class AdminRights(
        val canAddMembers: Boolean = true,
        val canRemoveMembers: Boolean = true,
        val canChangeSettings: Boolean = true,
        val canAddAdmins: Boolean = false,
    )

    data class CrdtMember(
        val pubkeyHex: String,
        val deviceIdHex: String,
        val displayName: String,
        val role: String,
        val joinedAt: Long,
        val invitedByOpId: String,
        val accepted: Boolean,
        val removed: Boolean,
        val banned: Boolean,
        val adminRights: AdminRights?,
        val promotedByDeviceHex: String?,
        val customTitle: String?,
    ) {
        val isAdmin: Boolean get() = role == "Owner" || role == "Admin"
    }

    data class CrdtMetadata(
        val name: String,
        val description: String?,
        val avatar: String?,
        val allowSend: Boolean?,
        val allowInvites: Boolean?,
        val allowPin: Boolean?,
        val allowChangeInfo: Boolean?,
    ) {
        fun effectiveAllowSend() = allowSend ?: true
        fun effectiveAllowInvites() = allowInvites ?: true
        fun effectiveAllowPin() = allowPin ?: true
        fun effectiveAllowChangeInfo() = allowChangeInfo ?: false
    }

    /** A group's state after replaying its log. */
    private class GroupState {
        val members = LinkedHashMap<String, CrdtMember>()
        var metadata = CrdtMetadata("", null, null, null, null, null, null)
    }

    // ---- identity ----

    private fun myPubHex(): String = hex(keyManager.getSigningPublicKey())

    private fun myDeviceHex(): String = hex(keyManager.getEncryptionPublicKey())

    // ---- ops ----

    /** Builds, signs and stores a local op; returns its bytes. */
    private suspend fun newOp(groupId: String, type: String, body: JSONObject): ByteArray {
        val lamport = (database.crdtOpLogDao().getMaxLamport(groupId) ?: 0L) + 1
        val op = JSONObject()
            .put("group_id", groupId)
            .put("type", type)
            .put("lamport", lamport)
            .put("author", myPubHex())
            .put("device", myDeviceHex())
            .put("name", keyManager.getUsername() ?: "")
            .put("ts", System.currentTimeMillis())
            .put("nonce", UUID.randomUUID().toString())
            .put("body", body)
        val unsigned = op.toString().toByteArray(Charsets.UTF_8)
        val signature = RustBridge.signData(unsigned, keyManager.getSigningKeyBytes())
        val signed = JSONObject().put("op", Base64.encodeToString(unsigned, Base64.NO_WRAP))
            .put("sig", Base64.encodeToString(signature, Base64.NO_WRAP))
        val bytes = signed.toString().toByteArray(Charsets.UTF_8)
        database.crdtOpLogDao().insertOp(CrdtOpLog(opId(bytes), groupId, type, bytes, lamport, System.currentTimeMillis()))
        return bytes
    }

    /** The op inside a signed blob, or null when the signature does not hold. */
    private fun openOp(bytes: ByteArray): JSONObject? = try {
        val signed = JSONObject(String(bytes, Charsets.UTF_8))
        val unsigned = Base64.decode(signed.getString("op"), Base64.NO_WRAP)
        val op = JSONObject(String(unsigned, Charsets.UTF_8))
        val author = unhex(op.getString("author"))
        if (RustBridge.verifySignature(unsigned, Base64.decode(signed.getString("sig"), Base64.NO_WRAP), author)) op else null
    } catch (e: Exception) {
        null
    }

    private fun opId(bytes: ByteArray): String = hex(MessageDigest.getInstance("SHA-256").digest(bytes))

    /** Replays the log: members, roles and metadata. */
    private suspend fun state(groupId: String): GroupState {
        val state = GroupState()
        val ops = database.crdtOpLogDao().getOpsForGroup(groupId).sortedWith(compareBy({ it.lamport }, { it.opId }))
        for (row in ops) {
            val op = openOp(row.opBytes) ?: continue
            apply(state, row.opId, op)
        }
        return state
    }

    private fun apply(state: GroupState, opId: String, op: JSONObject) {
        val author = op.getString("author")
        val body = op.getJSONObject("body")
        val ts = op.getLong("ts")
        val authorMember = state.members[author]
        val authorIsAdmin = authorMember?.isAdmin == true && !authorMember.removed
        when (op.getString("type")) {
            "GroupCreate" -> {
                state.members[author] = CrdtMember(
                    author, op.getString("device"), op.optString("name"), "Owner", ts, opId,
                    accepted = true, removed = false, banned = false,
                    adminRights = AdminRights(canAddAdmins = true), promotedByDeviceHex = null, customTitle = null,
                )
                state.metadata = state.metadata.copy(name = body.optString("name"), avatar = body.optString("avatar").ifEmpty { null })
            }
            "MemberInvite" -> {
                val pub = body.getString("pubkey")
                val existing = state.members[pub]
                if (existing?.banned == true) return
                if (existing != null && !existing.removed && (existing.accepted || existing.isAdmin)) return
                val rightsOk = authorIsAdmin || (authorMember?.accepted == true && !authorMember.removed && state.metadata.effectiveAllowInvites())
                if (!rightsOk) return
                state.members[pub] = CrdtMember(
                    pub, body.getString("device"), body.optString("name"), "Member", ts, opId,
                    accepted = false, removed = false, banned = false,
                    adminRights = null, promotedByDeviceHex = null, customTitle = null,
                )
            }
            "MemberAccept" -> state.members[author]?.let {
                if (!it.removed && body.optString("parent") == it.invitedByOpId) state.members[author] = it.copy(accepted = true)
            }
            "MemberRemove" -> {
                val pub = body.getString("pubkey")
                val target = state.members[pub] ?: return
                val leaving = pub == author
                if (!leaving && (!authorIsAdmin || target.role == "Owner" || authorMember?.adminRights?.canRemoveMembers != true)) return
                state.members[pub] = target.copy(removed = true, banned = body.optBoolean("banned", false))
            }
            "Unban" -> if (authorIsAdmin) state.members[body.getString("pubkey")]?.let {
                state.members[it.pubkeyHex] = it.copy(banned = false)
            }
            // A member's role: "Admin" with its rights, or back to "Member".
            "RoleSet" -> if (authorIsAdmin && authorMember?.adminRights?.canAddAdmins == true) state.members[body.getString("pubkey")]?.let {
                if (it.role == "Owner") return
                if (body.optString("role") != "Admin") {
                    if (it.role == "Admin") state.members[it.pubkeyHex] = it.copy(role = "Member", adminRights = null, customTitle = null)
                    return
                }
                val rights = body.optJSONObject("rights")
                state.members[it.pubkeyHex] = it.copy(
                    role = "Admin",
                    adminRights = AdminRights(
                        rights?.optBoolean("add_members", true) ?: true,
                        rights?.optBoolean("remove_members", true) ?: true,
                        rights?.optBoolean("change_settings", true) ?: true,
                        rights?.optBoolean("add_admins", false) ?: false,
                    ),
                    promotedByDeviceHex = op.getString("device"),
                    customTitle = body.optString("title").ifEmpty { null },
                )
            }
            "Permissions" -> if (authorIsAdmin) {
                state.metadata = state.metadata.copy(
                    allowSend = body.optBooleanOrNull("can_send_messages") ?: state.metadata.allowSend,
                    allowInvites = body.optBooleanOrNull("can_add_members") ?: state.metadata.allowInvites,
                    allowPin = body.optBooleanOrNull("can_remove_members") ?: state.metadata.allowPin,
                    allowChangeInfo = body.optBooleanOrNull("can_change_settings") ?: state.metadata.allowChangeInfo,
                )
            }
            "Metadata" -> if (authorIsAdmin || (authorMember?.accepted == true && !authorMember.removed && state.metadata.effectiveAllowChangeInfo())) {
                val value = body.optString("value")
                state.metadata = when (body.getString("key")) {
                    "Name" -> state.metadata.copy(name = String(Base64.decode(value, Base64.NO_WRAP), Charsets.UTF_8))
                    "Avatar" -> state.metadata.copy(avatar = value.ifEmpty { null })
                    else -> state.metadata.copy(description = value)
                }
            }
        }
    }

    private fun JSONObject.optBooleanOrNull(name: String): Boolean? = if (has(name) && !isNull(name)) getBoolean(name) else null

    // ---- queries ----

    suspend fun queryMembers(groupId: String): List<CrdtMember> = state(groupId).members.values.toList()

    suspend fun queryBannedMembers(groupId: String): List<CrdtMember> = queryMembers(groupId).filter { it.banned }

    suspend fun queryMetadata(groupId: String): CrdtMetadata = state(groupId).metadata

    /** Makes sure the group's log is readable before a change is made to it. */
    suspend fun loadGroup(groupId: String) {
        if (database.groupDao().getGroupById(groupId) == null) throw IllegalStateException("Unknown group $groupId")
    }

    // ---- local changes ----

    /** A new group with this device as its owner; returns the group id. */
    suspend fun createGroup(name: String, icon: String?): String {
        val groupId = hex(RustBridge.randomBytes(16))
        val now = System.currentTimeMillis()
        database.groupDao().insertGroup(
            Group(groupId, name, Base64.encodeToString(RustBridge.randomBytes(32), Base64.NO_WRAP), icon, now, now, memberCount = 1)
        )
        newOp(groupId, "GroupCreate", JSONObject().put("name", name).put("avatar", icon ?: ""))
        return groupId
    }

    /** Invites a contact by its signing key, and sends the new member the whole log. */
    suspend fun inviteMember(groupId: String, pubkeyHex: String): ByteArray {
        val contact = database.contactDao().getContactByPublicKey(Base64.encodeToString(unhex(pubkeyHex), Base64.NO_WRAP))
            ?: throw IllegalArgumentException("Not a contact")
        val onion = contact.messagingOnion ?: throw IllegalArgumentException("${contact.displayName} has no messaging onion")
        val x25519Hex = hex(Base64.decode(contact.x25519PublicKeyBase64, Base64.NO_WRAP))
        database.groupPeerDao().upsertPeer(
            GroupPeer(0, groupId, pubkeyHex, x25519Hex, onion, contact.displayName, System.currentTimeMillis(), contact.profilePictureBase64)
        )
        val op = newOp(
            groupId, "MemberInvite",
            JSONObject().put("pubkey", pubkeyHex).put("device", x25519Hex).put("x25519", x25519Hex)
                .put("onion", onion).put("name", contact.displayName),
        )
        broadcastOpToGroup(groupId, op)
        sendLogTo(groupId, SendTarget(onion, contact.displayName, x25519Hex, pubkeyHex))
        refreshGroupRow(groupId)
        return op
    }

    /** Invites a member again (unbanned first if banned), found by its device id. */
    suspend fun reinviteMember(groupId: String, deviceIdHex: String): ByteArray {
        val member = queryMembers(groupId).firstOrNull { it.deviceIdHex == deviceIdHex }
            ?: throw IllegalArgumentException("Unknown member")
        if (member.banned) unbanMember(groupId, member.pubkeyHex)
        return inviteMember(groupId, member.pubkeyHex)
    }

    suspend fun acceptInvite(groupId: String, parentOpId: String): ByteArray {
        val op = newOp(groupId, "MemberAccept", JSONObject().put("parent", parentOpId))
        broadcastTrackedLocalOp(groupId, op, "MemberAccept")
        refreshGroupRow(groupId)
        return op
    }

    /** Removes a member ("Kick") or this device ("Leave"); the op is returned for broadcasting. */
    suspend fun removeMember(groupId: String, pubkeyHex: String, reason: String, banned: Boolean = false): ByteArray {
        // Taken before the op applies, so the removed member's phone learns it is out too.
        val targets = targets(groupId)
        val op = newOp(groupId, "MemberRemove", JSONObject().put("pubkey", pubkeyHex).put("reason", reason).put("banned", banned))
        if (reason != "Leave") broadcastTrackedOpToGroupResults(targets, op)
        refreshGroupRow(groupId)
        return op
    }

    suspend fun unbanMember(groupId: String, pubkeyHex: String): ByteArray {
        val op = newOp(groupId, "Unban", JSONObject().put("pubkey", pubkeyHex))
        broadcastOpToGroup(groupId, op)
        return op
    }

    suspend fun promoteToAdmin(groupId: String, pubkeyHex: String, rights: AdminRights, title: String?): ByteArray {
        val op = newOp(
            groupId, "RoleSet",
            JSONObject().put("pubkey", pubkeyHex).put("role", "Admin").put("title", title ?: "").put(
                "rights",
                JSONObject().put("add_members", rights.canAddMembers).put("remove_members", rights.canRemoveMembers)
                    .put("change_settings", rights.canChangeSettings).put("add_admins", rights.canAddAdmins),
            ),
        )
        broadcastOpToGroup(groupId, op)
        return op
    }

    suspend fun demoteAdmin(groupId: String, pubkeyHex: String): ByteArray {
        val op = newOp(groupId, "RoleSet", JSONObject().put("pubkey", pubkeyHex).put("role", "Member"))
        broadcastOpToGroup(groupId, op)
        return op
    }

    /** Group-wide permissions; a null leaves that permission as it is. */
    suspend fun updateMemberPermissions(
        groupId: String,
        canSendMessages: Boolean?,
        canAddMembers: Boolean?,
        canRemoveMembers: Boolean?,
        canChangeSettings: Boolean?,
    ): ByteArray {
        val body = JSONObject()
        canSendMessages?.let { body.put("can_send_messages", it) }
        canAddMembers?.let { body.put("can_add_members", it) }
        canRemoveMembers?.let { body.put("can_remove_members", it) }
        canChangeSettings?.let { body.put("can_change_settings", it) }
        val op = newOp(groupId, "Permissions", body)
        broadcastOpToGroup(groupId, op)
        return op
    }

    /** Sets "Name" (Base64 text), "Avatar" (Base64 image) or another metadata key; the op is returned. */
    suspend fun setMetadata(groupId: String, key: String, value: String): ByteArray {
        val op = newOp(groupId, "Metadata", JSONObject().put("key", key).put("value", value))
        refreshGroupRow(groupId)
        return op
    }

    /** A chat message: the op, its Lamport time and the message id. */
    suspend fun sendMessage(groupId: String, text: String): Triple<ByteArray, Long, String> {
        val messageId = UUID.randomUUID().toString()
        val op = newOp(groupId, "Message", JSONObject().put("message_id", messageId).put("text", text))
        val lamport = database.crdtOpLogDao().getMaxLamport(groupId) ?: 0L
        database.groupDao().updateLastMessagePreview(groupId, text.take(PREVIEW_LENGTH))
        database.groupDao().updateLastActivity(groupId, System.currentTimeMillis())
        return Triple(op, lamport, messageId)
    }

    /** A notice shown to everyone in the group, such as "Alice unbanned Bob". */
    suspend fun sendSystemMessage(groupId: String, text: String): ByteArray {
        val op = newOp(groupId, "System", JSONObject().put("text", text))
        broadcastTrackedLocalOp(groupId, op, "System")
        return op
    }

    /** The group's messages and notices in log order: (op id, author pubkey, author name, text, time, is system). */
    suspend fun fetchMessages(groupId: String): List<GroupLogMessage> {
        val me = myPubHex()
        return database.crdtOpLogDao().getOpsForGroup(groupId)
            .filter { it.opType == "Message" || it.opType == "System" }
            .sortedWith(compareBy({ it.lamport }, { it.opId }))
            .mapNotNull { row ->
                val op = openOp(row.opBytes) ?: return@mapNotNull null
                val body = op.getJSONObject("body")
                GroupLogMessage(
                    body.optString("message_id", row.opId), op.getString("author"), op.optString("name"),
                    body.optString("text"), op.getLong("ts"), row.opType == "System", op.getString("author") == me,
                )
            }
    }

    data class GroupLogMessage(
        val messageId: String,
        val authorPubkeyHex: String,
        val authorName: String,
        val text: String,
        val timestamp: Long,
        val isSystem: Boolean,
        val isMine: Boolean,
    )

    // ---- sending ----

    private suspend fun targets(groupId: String): List<SendTarget> {
        val members = queryMembers(groupId).filter { !it.removed }.map { it.pubkeyHex }.toSet()
        val me = myPubHex()
        return database.groupPeerDao().getPeersForGroup(groupId)
            .filter { it.pubkeyHex != me && it.pubkeyHex in members }
            .map { SendTarget(it.messagingOnion, it.displayName, it.x25519PubkeyHex, it.pubkeyHex) }
    }

    /** Sends an op to every other member; failures are not retried. */
    suspend fun broadcastOpToGroup(groupId: String, op: ByteArray) {
        broadcastTrackedOpToGroupResults(targets(groupId), op)
    }

    /** Sends a local op to every other member; one that could not be reached gets it through the group's sync. */
    suspend fun broadcastTrackedLocalOp(groupId: String, payload: ByteArray, opType: String) {
        val targets = targets(groupId)
        val results = broadcastTrackedOpToGroupResults(targets, payload)
        targets.zip(results).filter { !it.second }.forEach { (target, _) -> Log.w(TAG, "$opType not delivered to ${target.displayName}") }
    }

    private suspend fun sendLogTo(groupId: String, target: SendTarget) {
        for (row in database.crdtOpLogDao().getOpsForGroup(groupId).sortedBy { it.lamport }) {
            broadcastTrackedOpToGroupResults(listOf(target), row.opBytes)
        }
    }

    /** Sends the whole log to every other member. */
    suspend fun fullSync(groupId: String) {
        targets(groupId).forEach { sendLogTo(groupId, it) }
    }

    /** Asks every other member for the ops this device lacks. */
    suspend fun requestSyncToAllPeers(groupId: String) {
        val heads = JSONArray(database.crdtOpLogDao().getOpsForGroup(groupId).map { it.opId })
        val request = JSONObject().put("sync_request", groupId).put("heads", heads).put("from", myPubHex())
        broadcastTrackedOpToGroupResults(targets(groupId), request.toString().toByteArray(Charsets.UTF_8))
    }

    /** The ops of a group that a peer, knowing the op ids in headsJson, does not have. */
    suspend fun computeDeltaImpl(groupIdHex: String, headsJson: String): List<ByteArray> {
        val known = JSONArray(headsJson).let { heads -> (0 until heads.length()).map { heads.getString(it) }.toSet() }
        return database.crdtOpLogDao().getOpsForGroup(groupIdHex).filter { it.opId !in known }.sortedBy { it.lamport }.map { it.opBytes }
    }

    /**
     * An op or sync request from another device (a 0x30 blob). New ops are stored and replayed; an
     * invite for this device makes the group appear as a pending invite.
     */
    suspend fun applyRemoteOp(bytes: ByteArray) {
        val request = runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrNull()
        if (request != null && request.has("sync_request")) {
            val groupId = request.getString("sync_request")
            val peer = database.groupPeerDao().getByGroupAndPubkey(groupId, request.getString("from")) ?: return
            val target = SendTarget(peer.messagingOnion, peer.displayName, peer.x25519PubkeyHex, peer.pubkeyHex)
            computeDeltaForSync(this, groupId, request.getJSONArray("heads").toString())
                .forEach { broadcastTrackedOpToGroupResults(listOf(target), it) }
            return
        }
        val op = openOp(bytes) ?: return
        val id = opId(bytes)
        if (database.crdtOpLogDao().opExists(id)) return
        val groupId = op.getString("group_id")
        val type = op.getString("type")
        if ((type == "Message" || type == "System") && state(groupId).members[op.getString("author")]?.removed != false) return
        database.crdtOpLogDao().insertOp(CrdtOpLog(id, groupId, type, bytes, op.getLong("lamport"), System.currentTimeMillis()))
        val body = op.getJSONObject("body")
        if (type == "MemberInvite" && body.has("onion")) {
            database.groupPeerDao().upsertPeer(
                GroupPeer(0, groupId, body.getString("pubkey"), body.getString("x25519"), body.getString("onion"), body.optString("name"), System.currentTimeMillis())
            )
        }
        val now = System.currentTimeMillis()
        val known = database.groupDao().getGroupById(groupId)
        if (known == null) {
            if (type == "MemberInvite" && body.getString("pubkey") == myPubHex() || type == "GroupCreate") {
                database.groupDao().insertGroup(Group(groupId, "", "", null, now, now, isPendingInvite = true))
            } else {
                return
            }
        }
        // An author who is one of our contacts becomes a peer, so our own ops (an Accept) reach them.
        val author = op.getString("author")
        if (author != myPubHex() && database.groupPeerDao().getByGroupAndPubkey(groupId, author) == null) {
            val key = Base64.encodeToString(unhex(author), Base64.NO_WRAP)
            database.contactDao().getAllContacts().firstOrNull { it.publicKeyBase64 == key && it.messagingOnion != null }?.let {
                val x25519Hex = hex(Base64.decode(it.x25519PublicKeyBase64, Base64.NO_WRAP))
                database.groupPeerDao().upsertPeer(GroupPeer(0, groupId, author, x25519Hex, it.messagingOnion!!, it.displayName, now))
            }
        }
        // The row takes the name and icon the op leaves before the screens are told to list it again.
        refreshGroupRow(groupId)
        if (known == null) broadcast("com.veldato.GROUP_INVITE_RECEIVED", groupId)
        if (type == "Message" || type == "System") {
            database.groupDao().updateLastMessagePreview(groupId, body.optString("text").take(PREVIEW_LENGTH))
            database.groupDao().updateLastActivity(groupId, now)
            if (type == "Message") database.groupDao().incrementUnreadCount(groupId)
            broadcast("com.veldato.NEW_GROUP_MESSAGE", groupId)
        } else if (type == "Permissions" || type == "MemberRemove" || type == "RoleSet" || type == "Metadata") {
            // An open group chat reloads, so who may send is as the op left it; the groups list shows a new name or icon.
            broadcast("com.veldato.NEW_GROUP_MESSAGE", groupId)
        }
    }

    private fun broadcast(action: String, groupId: String) {
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        intent.putExtra("GROUP_ID", groupId)
        context.sendBroadcast(intent)
    }

    /** Name, icon and member count of the group row follow the log. */
    private suspend fun refreshGroupRow(groupId: String) {
        val group = database.groupDao().getGroupById(groupId) ?: return
        val state = state(groupId)
        val count = state.members.values.count { it.accepted && !it.removed }
        database.groupDao().updateGroup(
            group.copy(
                name = state.metadata.name.ifEmpty { group.name },
                groupIcon = state.metadata.avatar ?: group.groupIcon,
                memberCount = count,
            )
        )
    }

    // ---- deletion ----

    /** Leaves the group and removes it from this device. */
    suspend fun deleteGroup(groupId: String) {
        runCatching { broadcastOpToGroup(groupId, removeMember(groupId, myPubHex(), "Leave")) }
        cascadeDeleteLocal(groupId)
    }

    /** Removes every local trace of the group: log, peers and the row. */
    suspend fun cascadeDeleteLocal(groupId: String) {
        database.crdtOpLogDao().deleteOpsForGroup(groupId)
        database.groupPeerDao().deletePeersForGroup(groupId)
        database.groupDao().deleteGroupById(groupId)
    }

    // ---- photos ----

    /** The image at the uri as a small Base64 JPEG that fits in an op; null when it can't be read. */
    fun compressAvatarForCrdt(uri: String): String? = try {
        val bitmap = context.contentResolver.openInputStream(Uri.parse(uri)).use { BitmapFactory.decodeStream(it) }
        bitmap?.let {
            val scaled = Bitmap.createScaledBitmap(it, AVATAR_SIZE, AVATAR_SIZE, true)
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 70, out)
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }
    } catch (e: Exception) {
        Log.w(TAG, "Could not read avatar", e)
        null
    }

    /** Sends our profile photo to the other members of one group. */
    suspend fun sendGroupProfilePhoto(groupId: String) {
        val photo = context.getSharedPreferences("profile", Context.MODE_PRIVATE).getString("photo_base64", "") ?: ""
        val payload = byteArrayOf(0x0F) + Base64.decode(photo, Base64.NO_WRAP)
        targets(groupId).forEach { RustBridge.sendMessageBlob(it.onion, payload, 0x31.toByte()) }
    }

    suspend fun sendProfilePhotoToAllGroups() {
        database.groupDao().getAllGroups().filter { !it.isPendingInvite }.forEach { sendGroupProfilePhoto(it.groupId) }
    }

    /** Invites queued by the create-group and add-members screens, sent one after another per group. */
    inner class InviteDispatcher {
        private val batches = ConcurrentHashMap<String, MutableStateFlow<InviteBatchState?>>()

        private fun flow(groupId: String) = batches.getOrPut(groupId) { MutableStateFlow(null) }

        /** Invites each (signing key hex, name) in turn and reports progress on observeBatch. */
        suspend fun enqueue(groupId: String, invitees: List<Pair<String, String>>) {
            val state = flow(groupId)
            var sent = 0
            val failed = ArrayList<String>()
            state.value = InviteBatchState(invitees.size, 0, emptyList())
            for ((pubkeyHex, name) in invitees) {
                try {
                    inviteMember(groupId, pubkeyHex)
                    sent++
                } catch (e: Exception) {
                    Log.w(TAG, "Invite to $name failed", e)
                    failed.add(name)
                }
                state.value = InviteBatchState(invitees.size, sent, failed.toList())
            }
        }

        fun observeBatch(groupId: String): Flow<InviteBatchState> = flow(groupId).filterNotNull()

        /** Clears a reported batch; its screens keep observing for the next one. */
        fun clearBatch(groupId: String) {
            batches[groupId]?.value = null
        }
    }

    companion object {
        private const val TAG = "CrdtGroupManager"
        private const val BROADCAST_PERMITS = 8
        private const val PREVIEW_LENGTH = 100
        private const val AVATAR_SIZE = 128

        @Volatile
        private var instance: CrdtGroupManager? = null

        @JvmStatic
        fun getInstance(context: Context): CrdtGroupManager =
            instance ?: synchronized(this) { instance ?: CrdtGroupManager(context).also { instance = it } }

        /** The database, opened on first use. */
        @JvmStatic
        fun lazyInit(manager: CrdtGroupManager): Any =
            VeldaToDatabase.getInstance(manager.context, manager.keyManager.getDatabasePassphrase())

        private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

        private fun unhex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }
}
