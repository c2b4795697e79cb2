/*
 * Runs the group chat screen's background actions, and groupChatActionTask picks one by a numeric
 * code. Each helper does its database or sync work on Dispatchers.IO and then updates the
 * activity, either inside Dispatchers.Main or on the caller's dispatcher. Most helpers catch every
 * Exception, so a failure in them ends in a log line, an error coroutine or nothing.
 */
package app.tasks

import android.util.Log
import com.veldato.GroupChatActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Codes 0–5 map to the listed actions, and any other value falls through to syncGroup. Only code 1
 * yields a value (the icon string or null); the rest return Unit.
 */
suspend fun groupChatActionTask(k: Int, groupId: String, pos: GroupChatActivity): Any? {
    return when (k) {
        0 -> acceptInvite(pos, groupId)
        1 -> loadGroupIcon(pos, groupId)
        2 -> updateGroupAvatar(pos, groupId)
        3 -> loadGroupMessages(pos, groupId)
        4 -> fullSyncGroup(pos, groupId)
        5 -> updateMemberCount(pos, groupId)
        else -> syncGroup(pos, groupId)
    }
}

/**
 * The invite is accepted on IO before GroupInviteLoadCoroutine(0) runs on Main, so the reload
 * starts only after acceptance has finished. Any exception instead goes to
 * AcceptInviteFailureCoroutine together with the error.
 */
suspend fun acceptInvite(groupChatActivity: GroupChatActivity, groupId: String) {
    try {
        withContext(Dispatchers.IO) {
            acceptGroupInvite(groupChatActivity, groupId)
        }

        withContext(Dispatchers.Main) {
            GroupInviteLoadCoroutine(0, groupChatActivity).run()
        }
    } catch (e: Exception) {
        Log.e("GroupChat", "Failed to accept invite", e)

        withContext(Dispatchers.Main) {
            AcceptInviteFailureCoroutine(0, groupChatActivity, e).invokeSuspend()
        }
    }
}

/**
 * Opens the database with the passphrase from KeyManager and returns the stored icon, or null when
 * no group has this id. It switches no dispatcher itself, so through code 1 it runs wherever
 * groupChatActionTask was called and is not wrapped in a try.
 */
suspend fun loadGroupIcon(activity: GroupChatActivity, groupId: String): String? {
    val keyManager = KeyManager.getInstance(activity)
    val passphrase = keyManager.getDatabasePassphrase()

    val db = VeldaToDatabase.getInstance(activity, passphrase)
    val group = db.groupDao().getGroupById(groupId)
    return group?.groupIcon
}

suspend fun updateGroupAvatar(pos: GroupChatActivity, groupId: String) {
    try {
        val iconBase64 = withContext(Dispatchers.IO) {
            loadGroupIcon(pos, groupId)
        }
        // A null or empty icon leaves the current avatar untouched.
        if (!iconBase64.isNullOrEmpty()) {
            pos.groupAvatar.setPhotoBase64(iconBase64)
        }
    } catch (e: Exception) {
        // Ignored
    }
}

/**
 * If loading or the UI update throws, GroupInviteLoadCoroutine runs with code 1 on Main instead.
 */
suspend fun loadGroupMessages(groupChatActivity: GroupChatActivity, groupId: String) {
    try {
        // Load messages from database
        val loadResult = withContext(Dispatchers.IO) {
            GroupChatCoroutine.load(groupChatActivity, groupId)
        }

        // Update UI on main thread
        withContext(Dispatchers.Main) {
            ActivityUpdateContinuation.updateGroupChat(groupChatActivity, loadResult)
        }
    } catch (e: Exception) {
        android.util.Log.e("GroupChat", "Failed to load messages", e)

        // Show error on main thread
        withContext(Dispatchers.Main) {
            GroupInviteLoadCoroutine(1, groupChatActivity).run()
        }
    }
}

suspend fun fullSyncGroup(groupChatActivity: GroupChatActivity, groupId: String) {
    try {
        // Full sync
        withContext(Dispatchers.IO) {
            // After the sync on IO, messages and member count are reloaded on the caller's
            // dispatcher. A failure in any step is only logged as a warning, and the screen keeps
            // its old contents.
            GroupSyncTask(groupChatActivity, groupId).run()
        }

        // Reload UI
        groupChatActivity.loadMessages()
        groupChatActivity.refreshMemberCount()

    } catch (e: Exception) {
        android.util.Log.w("GroupChat", "Full sync failed (non-fatal)", e)
    }
}

suspend fun updateMemberCount(groupChatActivity: GroupChatActivity, groupId: String) {
    try {
        val memberCount = withContext(Dispatchers.IO) {
            GroupMemberCounter(groupChatActivity, groupId).count()
        }
        // The count arrives after an IO hop, so the view is written only while the activity is
        // still alive. For example, a count of 7 shows "7/20 members".
        if (!groupChatActivity.isFinishing && !groupChatActivity.isDestroyed) {
            groupChatActivity.memberCountText.text = "$memberCount/20 members"
        }
    } catch (e: Exception) {
        // Ignored
    }
}

/**
 * Same steps as fullSyncGroup; only the warning text differs.
 */
suspend fun syncGroup(groupChatActivity: GroupChatActivity, groupId: String) {
    try {

        withContext(Dispatchers.IO) {
            GroupSyncTask(groupChatActivity, groupId).run()
        }

        // Reload UI
        groupChatActivity.loadMessages()
        groupChatActivity.refreshMemberCount()

    } catch (e: Exception) {
        android.util.Log.w("GroupChat", "Sync failed", e)
    }
}
