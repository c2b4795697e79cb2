/*
 * Runs one of two group-membership flows picked by variant. Variant 0 enforces a 20-member cap
 * before handing the members to the activity. Any other value runs GroupInviteTask on the IO
 * dispatcher, then GroupInviteAction on Main, and logs failures and passes them to
 * AcceptInviteFailureCoroutine.
 */
package app.tasks

import android.util.Log
import com.veldato.GroupChatActivity
import com.veldato.database.entities.Contact
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddGroupMembersJob(private val variant: Int, private val activity: GroupChatActivity, private val members: List<Contact>, private val groupId: String) {
    suspend fun run() {
        if (variant == 0) {
        val currentMemberCount = withContext(Dispatchers.IO) {
            GroupMemberCounter(activity, groupId).count()
        }
        val newTotal = currentMemberCount + members.size
        // The cap is inclusive: 17 current plus 3 new gives 20 and is added, while 18 plus 3 gives
        // 21 and only shows the toast.
        if (newTotal > 20) {
            ThemedToast.show(activity, "Groups are limited to 20 members")
        } else {
            activity.addMembersToGroupInternal(groupId, members)
        }
        return
        }
                try {
                    withContext(Dispatchers.IO) {
                        GroupInviteTask(activity, members, groupId).run()
                    }
                    withContext(Dispatchers.Main) {
                        GroupInviteAction(0, members, activity).invoke()
                    }
                } catch (e: Exception) {
                    Log.e("GroupChat", "Failed to add members", e)
                    withContext(Dispatchers.Main) {
                        AcceptInviteFailureCoroutine(1, activity, e).invokeSuspend()
                    }
                }
    }
}
