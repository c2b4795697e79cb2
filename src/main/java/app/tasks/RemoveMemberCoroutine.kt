/*
 * Runs a group-member action and then refreshes the member list. Branch 0 kicks the member, or
 * bans them when banned is true, and shows a toast with the result. Any other branch sends a mute
 * notice through GroupMuteNotifier, with banned passed on as its flag. Only the kick or notify
 * call runs on Dispatchers.IO, and the toast and reload run back on the caller's context.
 */
package app.tasks

import android.util.Log
import com.veldato.GroupMembersActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveMemberCoroutine(private val branch: Int, private val activity: GroupMembersActivity, private val banned: Boolean, private val memberId: String, private val member: GroupMemberItem) {

    suspend fun invokeSuspend() {
        when (branch) {
            0 -> try {
                withContext(Dispatchers.IO) {
                    // Any exception thrown here skips the toast and the reload and goes to the
                    // catch below.
                    GroupKickMemberCoroutine(activity, memberId, member, banned).run()
                }
                val actionWord = if (banned) "banned" else "removed"
                ThemedToast.show(activity, "${member.displayName} $actionWord")
                // The reload happens only after a successful kick, so a failure leaves the shown
                // list unchanged.
                activity.loadGroupMembers()
            } catch (e: Exception) {
                Log.e("GroupMembers", "Failed to remove member", e)
                ThemedToast.show(activity, "Failed to remove: ${e.message}")
            }
            else -> try {
                withContext(Dispatchers.IO) {
                    GroupMuteNotifier(activity, banned, memberId, member).invoke()
                }
                activity.loadGroupMembers()
            } catch (e: Exception) {
                // A failed mute notice is only logged, with no toast and no list reload.
                Log.w("GroupMembers", "Failed to broadcast mute system message", e)
            }
        }
    }
}
