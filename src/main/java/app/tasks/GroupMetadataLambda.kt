package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager
import kotlinx.coroutines.CoroutineScope

/** Fetches the group icon and the CRDT metadata name of a group. */
class GroupMetadataLambda(
    private val activity: GroupProfileActivity,
    private val groupId: String
) : suspend (CoroutineScope) -> Pair<String?, String?> {
    /**
     * scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<String?, String?> = invokeSuspend()
    private suspend fun invokeSuspend(): Pair<String?, String?> {
            // 1. Fetch group icon from DB
            val keyManager = KeyManager.getInstance(activity)
            // KeyManager's passphrase is passed on every getInstance call.
            val dbPassphrase = keyManager.databasePassphrase
            val database = VeldaToDatabase.getInstance(activity, dbPassphrase)
            val group = database.groupDao().getGroupById(groupId)
            // Null when no group row matches groupId.
            val groupIcon = group?.groupIcon

            // 2. Fetch name from CRDT metadata; on failure it stays null
            var name: String? = null
            // Any Exception from getInstance or queryMetadata leaves name null while the icon is
            // still returned.
            try {
                name = CrdtGroupManager.getInstance(activity).queryMetadata(groupId).name
            } catch (e: Exception) {
                // Name stays null
            }

            // First is the icon, second the name; either may be null.
            return Pair(groupIcon, name)
    }
}
