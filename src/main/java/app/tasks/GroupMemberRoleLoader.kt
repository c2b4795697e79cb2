/*
 * Returns the contacts whose ids are in the given set plus the local user's role in the group,
 * defaulting to "Member" unless an accepted, unremoved member entry matches the local signing key.
 */
package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.services.CrdtGroupManager

/**
 * Resolve the group's member contacts (id in [contactIds]) and the local user's role in
 * [groupId].
 */
suspend fun GroupProfileActivity.loadGroupMemberRole(
    groupId: String,
    contactIds: Set<Long>
): Pair<List<Contact>, String> {
    val myKm = KeyManager.getInstance(this)
    val dbPwd = myKm.getDatabasePassphrase()
    val contacts = VeldaToDatabase.getDatabase(this, dbPwd).contactDao()
        .getAllContacts()
        .filter { it.id in contactIds }
    val groupManager = CrdtGroupManager.getInstance(this)
    // Each byte becomes two lowercase hex digits, e.g. bytes 0x0A, 0xFF give "0aff", for
    // comparison with pubkeyHex.
    val myPubHex = myKm.getSigningPublicKey().joinToString("") { "%02x".format(it) }
    val myRole = groupManager.queryMembers(groupId)
        .firstOrNull { it.pubkeyHex == myPubHex && it.accepted && !it.removed }?.role ?: "Member"
    return contacts to myRole
}
