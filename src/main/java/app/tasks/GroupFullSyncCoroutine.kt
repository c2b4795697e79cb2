/*
 * Suspends while CrdtGroupManager, obtained with this activity, fully syncs one group.
 */
package app.tasks

import com.veldato.GroupChatActivity

suspend fun GroupChatActivity.groupFullSyncCoroutine(groupId: String) {
    val groupManager = com.veldato.services.CrdtGroupManager.getInstance(this)
    groupManager.fullSync(groupId)
}
