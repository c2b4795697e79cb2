/*
 * Forwards nullable permission flags for one group to CrdtGroupManager.updateMemberPermissions and
 * suspends until that call returns, passing every argument through unchanged.
 */
package app.tasks

import com.veldato.GroupPermissionsActivity

suspend fun GroupPermissionsActivity.groupPermissionsUpdateCoroutine(
    groupId: String,
    canSendMessages: Boolean?,
    canAddMembers: Boolean?,
    canRemoveMembers: Boolean?,
    canChangeSettings: Boolean?
) {
    val groupManager = com.veldato.services.CrdtGroupManager.getInstance(this)
    // Named arguments keep the four same-typed Boolean? flags from being passed in the wrong
    // order.
    groupManager.updateMemberPermissions(
        groupId = groupId,
        canSendMessages = canSendMessages,
        canAddMembers = canAddMembers,
        canRemoveMembers = canRemoveMembers,
        canChangeSettings = canChangeSettings
    )
}
