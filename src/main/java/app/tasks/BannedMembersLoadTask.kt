/*
 * Builds the display list for a group's banned members by looking up each member's hex public key
 * among the stored contacts, with a placeholder name when no contact matches.
 */
package app.tasks

import android.util.Base64
import com.veldato.BannedUsersActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

// Loads the group's banned members and resolves their names from the contact list.

class BannedMembersLoadTask(private val ctx: BannedUsersActivity, private val gid: String) {
    suspend fun run(): List<BannedEntry> {
        val banned = CrdtGroupManager.getInstance(ctx)
            .queryBannedMembers(gid)
        val passphrase = KeyManager.getInstance(ctx).getDatabasePassphrase()
        val db = VeldaToDatabase.getInstance(ctx, passphrase)
        return banned.map { bm ->
            val displayName = try {
                // Contacts are keyed by Base64, so the hex key is decoded pair by pair, e.g.
                // "0aff" becomes bytes 0x0a, 0xff; a non-hex character throws, is caught and
                // leaves the name null, which gives "Unknown (" plus the first 8 hex characters.
                val pkBytes = bm.pubkeyHex.chunked(2)
                    .map { it.toInt(16).toByte() }.toByteArray()
                val pkB64 = Base64.encodeToString(pkBytes, Base64.NO_WRAP)
                db.contactDao().getContactByPublicKey(pkB64)?.displayName
            } catch (e: Exception) { null }
            BannedEntry(
                pubkeyHex   = bm.pubkeyHex,
                displayName = displayName ?: "Unknown (${bm.pubkeyHex.take(8)})"
            )
        }
    }
}
