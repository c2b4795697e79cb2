package app.tasks

import com.veldato.adapters.GroupMemberItem
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

/**
 * Loads the non-removed members of a group and resolves their display names.
 * Returns the member items together with the local user's role in the group.
 */
class LoadGroupMembersJob(private val activityRef: com.veldato.GroupMembersActivity, private val groupIdParam: String) {
    /**
     * The role defaults to "Member" when our key is not in the list or our membership is not
     * accepted yet.
     */
    suspend fun run(): Pair<List<GroupMemberItem>, String> {
        val activity = activityRef
        val groupId = groupIdParam
        val crdt = CrdtGroupManager.getInstance(activity)
        val keyManager = KeyManager.getInstance(activity)
        val dbPassphrase = keyManager.databasePassphrase
        val database = VeldaToDatabase.getInstance(activity, dbPassphrase)
        // Load the member list from the CRDT group and drop removed members
        val loaded = crdt.queryMembers(groupId).filter { !it.removed }
        // Hex form of our own signing public key
        val myPubHexLocal = keyManager.signingPublicKey.joinToString("") { "%02x".format(it) }
        // The local key is rendered as lowercase two-digit hex, so this exact match finds us only
        // if the stored member keys use the same form.
        val selfRow = loaded.firstOrNull { it.pubkeyHex == myPubHexLocal }
        // Our own role only counts once our membership has been accepted
        val callResult = if (selfRow?.accepted == true) selfRow.role else "Member"

        // Member order follows queryMembers after removed members are filtered out.
        return Pair(loaded.map { member ->
            val isMe = member.pubkeyHex == myPubHexLocal
            // Invites that have not been accepted yet are shown as "Pending"
            val displayRole = if (!member.accepted) "Pending" else member.role
            // Per-member mute toggle, kept in local preferences
            val mutePrefs = activity.getSharedPreferences("group_member_mute", 0)
            // The key is per group and per member, e.g. "mute_<groupId>_<pubkeyHex>"; members with
            // no stored value are unmuted.
            val muted = mutePrefs.getBoolean("mute_" + groupId + "_" + member.pubkeyHex, false)
            if (isMe) {
                GroupMemberItem(
                    pubkeyHex = member.pubkeyHex,
                    deviceIdHex = member.deviceIdHex,
                    displayName = "You",
                    role = displayRole,
                    isMe = true,
                    accepted = member.accepted,
                    isMuted = muted
                )
            } else {
                // Contacts are looked up by the Base64 form of the public key,
                // so convert the member's hex key first.
                val pubBytes = member.pubkeyHex.chunked(2)
                    .map { it.toInt(16).toByte() }
                // NO_WRAP leaves out line breaks, so the encoded key is one unbroken string for
                // the lookup.
                val pubBase64 = android.util.Base64.encodeToString(
                    pubBytes.toByteArray(), android.util.Base64.NO_WRAP
                )
                val contact = database.contactDao().getContactByPublicKey(pubBase64)

                // Fall back to the group peer record when no contact name is known
                val peerForDisplay = if (contact?.displayName != null) null
                    else database.groupPeerDao().getByGroupAndPubkey(
                        groupId, member.pubkeyHex
                    )
                // Name precedence is contact name, then peer name, then the first 16 device-id hex
                // characters plus "...".
                GroupMemberItem(
                    pubkeyHex = member.pubkeyHex,
                    deviceIdHex = member.deviceIdHex,
                    displayName = contact?.displayName
                        ?: peerForDisplay?.displayName
                        ?: (member.deviceIdHex.take(16) + "..."),
                    role = displayRole,
                    isMe = false,
                    accepted = member.accepted,
                    isMuted = muted,
                    profilePhotoBase64 = contact?.profilePictureBase64
                )
            }
        }, callResult)
    }
}
