/*
 * Counts a group's members that have accepted and are not marked removed.
 */
package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.services.CrdtGroupManager

internal suspend fun countAcceptedMembers(activity: GroupProfileActivity, groupId: String): Int =
    CrdtGroupManager.getInstance(activity).queryMembers(groupId).count { it.accepted && !it.removed }
