/*
 * Accepts a pending group invite for the local user, then clears the group's pending-invite flag
 * in the local database. It finds the local signing key as hex, looks up that key's CRDT member
 * row and sends the protocol accept only when one is still needed.
 */
package app.tasks

import android.util.Log
import com.veldato.GroupChatActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

internal suspend fun acceptGroupInvite(activity: GroupChatActivity, groupId: String) {
    val groupManager = CrdtGroupManager.getInstance(activity)
    val keyManager = KeyManager.getInstance(activity)
    val passphrase = keyManager.getDatabasePassphrase()
    val database = VeldaToDatabase.getInstance(activity, passphrase)

    // Fill in our own pubkey hex if it has not been set yet.
    if (activity.myPubkeyHex == null) {
        val signingKey = keyManager.getSigningPublicKey()
        // Each byte becomes two lowercase hex digits, so bytes 0x0a and 0xff become "0aff".
        activity.myPubkeyHex = signingKey.joinToString("") { "%02x".format(it) }
    }

    // Look up our CRDT member row and check accepted status.
    val myMember =
        groupManager
            .queryMembers(groupId)
            .firstOrNull { it.pubkeyHex == activity.myPubkeyHex }

    // With no member row, an accepted row or no inviting operation, no accept is sent.
    if (myMember == null || myMember.accepted || myMember.invitedByOpId.isEmpty()) {
        Log.i("GroupChat", "Protocol already accepted \u2014 just clearing UI pending state")
    } else {
        // The accept names the invite operation as its parent.
        groupManager.acceptInvite(
            groupId = groupId,
            parentOpId = myMember.invitedByOpId,
        )
    }

    // This runs in both branches, so the UI pending state is cleared even when no accept was sent.
    database.groupDao().updatePendingInvite(groupId, false)
}
