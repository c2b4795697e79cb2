/*
 * Lists accepted, unremoved plain members of a group as pickable contacts, naming the current user
 * by their own username and others by a stored contact found through the Base64 form of their hex
 * key.
 */
package app.tasks

import com.veldato.AddAdminPickerActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

internal class GroupMemberLoader(
    private val activity: AddAdminPickerActivity,
    private val groupId: String
) {

    /**
     * Results are sorted with isUnknown false before true, then by lowercase name, so letter case
     * does not affect order.
     */
    suspend fun load(): List<ContactItem> {
        val crdt = CrdtGroupManager.getInstance(activity)
        val keyManager = KeyManager.getInstance(activity)
        val db = VeldaToDatabase.getInstance(activity, keyManager.databasePassphrase)
        val ownPubHex = keyManager.signingPublicKey.joinToString("") { "%02x".format(it) }
        val ownUsername = keyManager.username ?: "You"

        return crdt.queryMembers(groupId)
            .filter { it.accepted && !it.removed && it.role == "Member" }
            .map { member ->
                val name = if (member.pubkeyHex.equals(ownPubHex, ignoreCase = true)) {
                    ownUsername
                } else {
                    // Any failure in decoding or lookup gives null, so the member falls back to
                    // Unknown with the first eight hex characters.
                    try {
                        val rawBytes = member.pubkeyHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                        val contactPubKeyEncoded = android.util.Base64.encodeToString(rawBytes, android.util.Base64.NO_WRAP)
                        db.contactDao().getContactByPublicKey(contactPubKeyEncoded)?.displayName
                    } catch (_: Exception) { null }
                        ?: "Unknown (${member.pubkeyHex.take(8)})"
                }
                ContactItem(member.pubkeyHex, name)
            }
            .sortedWith(compareBy({ it.isUnknown }, { it.name.lowercase() }))
    }
}
