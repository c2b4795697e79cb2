/*
 * Loads all groups from the database, opened with the passphrase from KeyManager. It wraps each
 * one in a GroupWithMemberCount for the adapter, reusing the member count stored on the group.
 */
package app.tasks

import com.veldato.MainActivity
import com.veldato.adapters.GroupAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase

class GroupListLoader(private val activity: MainActivity) {
    suspend fun load(): List<GroupAdapter.GroupWithMemberCount> {
        val keyManager = KeyManager.getInstance(activity)
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getInstance(activity, dbPassphrase)
        val groups = database.groupDao().getAllGroups()
        // Pending invites always show a fixed prompt instead of a preview; otherwise an empty
        // preview becomes null.
        return groups.map { group ->
            GroupAdapter.GroupWithMemberCount(
                group = group,
                memberCount = group.memberCount,
                lastMessage = if (group.isPendingInvite) "Pending invite - tap to accept"
                             else group.lastMessagePreview?.takeIf { it.isNotEmpty() }
            )
        }
    }
}
