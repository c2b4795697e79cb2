/*
 * Builds the display list of a group's owner and admins and decides whether the current user may
 * promote others. Only accepted, unremoved members count, and names come from the shared resolver,
 * which checks the user's own key before any contact lookup.
 */
package app.tasks

import com.veldato.GroupAdminsActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

internal class GroupAdminsLoader(
    private val activity: GroupAdminsActivity,
    private val groupId: String
) {

    companion object {

        fun resolveDisplayName(
            ownPubHex: String,
            ownUsername: String,
            db: VeldaToDatabase,
            pubkeyHex: String
        ): String {
            // The match ignores case, so uppercase and lowercase hex of the user's own key both
            // return the user's name.
            if (pubkeyHex.equals(ownPubHex, ignoreCase = true)) return ownUsername
            return try {
                // Decodes hex in pairs, e.g. "a1b2" becomes bytes 0xa1, 0xb2, then Base64-encodes
                // them for the contact lookup; invalid hex digits throw and give the Unknown
                // label.
                val rawBytes = pubkeyHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                val contactPubKeyEncoded = android.util.Base64.encodeToString(rawBytes, android.util.Base64.NO_WRAP)
                db.contactDao().getContactByPublicKey(contactPubKeyEncoded)?.displayName
                    ?: "Unknown (${pubkeyHex.take(8)})"
            } catch (_: Exception) {
                "Unknown (${pubkeyHex.take(8)})"
            }
        }
    }

    suspend fun load(): Pair<List<AdminEntry>, Boolean> {
        val crdt = CrdtGroupManager.getInstance(activity)
        val allMembers = crdt.queryMembers(groupId)
            .filter { it.accepted && !it.removed }

        val keyManager = KeyManager.getInstance(activity)
        val ownPubHex = keyManager.signingPublicKey.joinToString("") { "%02x".format(it) }
        val ownMember = allMembers.find { it.pubkeyHex == ownPubHex }
        val isOwner = ownMember?.role == "Owner"
        // Promotion is allowed for the owner, or for an admin whose rights include adding admins;
        // a missing member or null rights give false.
        val isAdminWithRights = ownMember?.role == "Admin" && ownMember.adminRights?.canAddAdmins == true
        val canPromote = isOwner || isAdminWithRights

        val db = VeldaToDatabase.getInstance(activity, keyManager.databasePassphrase)
        val ownUsername = keyManager.username ?: "You"

        // Maps device ids to members so each admin's promoter can be found; with duplicate device
        // ids the last member wins.
        val byDeviceHex = allMembers.associateBy { it.deviceIdHex }
        val adminMembers = allMembers.filter { it.role == "Owner" || it.role == "Admin" }

        // The owner sorts first because true ranks above false in descending order, then admins
        // follow by ascending join time.
        val entries = adminMembers
            .sortedWith(compareByDescending<CrdtGroupManager.CrdtMember> { it.role == "Owner" }.thenBy { it.joinedAt })
            .map { member ->
                val promoterHex = member.promotedByDeviceHex
                // Stays null when no promoter is recorded or the promoter's device is not among
                // the active members.
                val promoterName = if (promoterHex != null) {
                    byDeviceHex[promoterHex]?.pubkeyHex?.let {
                        resolveDisplayName(ownPubHex, ownUsername, db, it)
                    }
                } else null
                AdminEntry(
                    pubkeyHex = member.pubkeyHex,
                    displayName = resolveDisplayName(ownPubHex, ownUsername, db, member.pubkeyHex),
                    role = member.role,
                    customTitle = member.customTitle,
                    promotedByName = promoterName
                )
            }

        return Pair(entries, canPromote)
    }
}
