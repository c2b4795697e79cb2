/*
 * Declares group storage keyed by a String groupId. It covers whole-row insert, update and delete,
 * reads as a list or as a Flow, and single-field setters for name, icon, activity time, member
 * count, preview, mute, pin and invite state. Unread counts have three writes: add one, add a
 * delta, and clear. The count queries return Int totals across all groups. getAllGroupsFlow is the
 * only member that is not suspend.
 */
package com.veldato.database.dao

import com.veldato.database.entities.Group
import kotlinx.coroutines.flow.Flow

/**
 * Group chats, their flags, counters and pending invites.
 */
interface GroupDao {
    suspend fun insertGroup(group: Group): Long

    suspend fun deleteGroup(group: Group)

    suspend fun updateGroup(group: Group)

    suspend fun getGroupById(groupId: String): Group?

    fun getAllGroupsFlow(): Flow<List<Group>>

    suspend fun getAllGroups(): List<Group>

    suspend fun getPinnedGroups(): List<Group>

    suspend fun deleteGroupById(groupId: String)

    suspend fun deleteAllGroups()

    suspend fun updateGroupName(groupId: String, newName: String)

    suspend fun updateGroupIcon(groupId: String, icon: String)

    suspend fun updateLastActivity(groupId: String, timestamp: Long)

    suspend fun updateMemberCount(groupId: String, count: Int)

    suspend fun updateLastMessagePreview(groupId: String, preview: String?)

    suspend fun setMuted(groupId: String, isMuted: Boolean)

    suspend fun setPinned(groupId: String, isPinned: Boolean)

    suspend fun updatePendingInvite(groupId: String, isPending: Boolean)

    suspend fun incrementUnreadCount(groupId: String)

    suspend fun addUnreadCount(groupId: String, delta: Int)

    suspend fun clearUnreadCount(groupId: String)

    suspend fun countPendingInvites(): Int

    suspend fun groupExists(groupId: String): Boolean

    suspend fun getGroupCount(): Int

    suspend fun countGroupsNeedingAttention(): Int
}
