/*
 * Builds the chat list entries from the database in one pass. It first indexes last messages,
 * unread counts and, when device protection is on, pending ping counts by contact id. It then
 * turns each contact that has a message or a pending ping into a Chat, and finally appends every
 * pinned group. Each entry carries a timestamp for sorting. The list comes back unsorted, with
 * contacts first in DAO order and then groups.
 */
package app.tasks

import android.content.Context
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.models.Chat
import java.util.Locale

/**
 * Builds the chat list. It holds contacts that have a last message or pending pings,
 * followed by pinned groups. Each entry is paired with the timestamp used for sorting.
 */
class ChatListLoader(val database: VeldaToDatabase, val activity: MainActivity) {
    /**
     * Runs several DAO queries in sequence, so it must be called from a coroutine. The result is
     * not sorted here; callers order it by the Long in each pair.
     */
    suspend fun load(): ArrayList<Pair<Chat, Long>> {
        val contacts = database.contactDao().getAllContacts()

        // Indexed by contact id; if the query returned two rows for one contact, the later row
        // would overwrite the earlier one.
        val messageList = database.messageDao().getLastMessagePerContact()
        val lastMessages: MutableMap<Long?, Message?> = HashMap<Long?, Message?>()
        for (msg in messageList) {
            lastMessages.put(msg.contactId, msg)
        }

        // A contact missing from this map is treated as having 0 unread messages further down.
        val unreadList = database.messageDao().getUnreadCountsGrouped()
        val unreadCounts: MutableMap<Long?, Int?> = HashMap<Long?, Int?>()
        for (result in unreadList) {
            unreadCounts.put(result.contactId, result.count)
        }

        // The preference defaults to false, so with no stored value no pending counts are loaded
        // at all.
        val prefs = activity.getSharedPreferences("security", Context.MODE_PRIVATE)
        val deviceProtected = prefs.getBoolean("device_protection_enabled", false)
        // Pending pings only count when device protection is enabled
        val pendingList =
            if (!deviceProtected) emptyList() else database.pingInboxDao().countPendingPerContact()

        val pendingCounts: MutableMap<Long?, Int?> = HashMap<Long?, Int?>()
        for (result in pendingList) {
            pendingCounts.put(result.contactId, result.count)
        }

        val chatsWithTimestamps = ArrayList<Pair<Chat, Long>>()

        for (contact in contacts) {
            // The !! throws a NullPointerException if the contact list holds a null entry, which
            // aborts the whole load.
            val lastMsg = lastMessages.get(contact!!.id)
            val pendingCount: Int = pendingCounts.get(contact.id) ?: 0

            // A contact with no message but 2 pending pings is still listed, with "New message" as
            // its preview; a contact with neither is left out.
            if (lastMsg == null && pendingCount <= 0) {
                continue
            }

            // The badge adds both counts, so 3 unread plus 2 pending shows 5.
            val unreadCount: Int = unreadCounts.get(contact.id) ?: 0

            val messagePreview: String?
            if (lastMsg == null) {
                messagePreview = "New message"
            } else if (lastMsg.messageType == "IMAGE") {
                messagePreview = "Image"
            } else if (lastMsg.messageType == "STICKER") {
                messagePreview = "Sticker"
            } else if (lastMsg.messageType == "VOICE") {
                messagePreview = "Voice message"
            } else if (lastMsg.messageType == "PAYMENT_REQUEST") {
                messagePreview = "Payment request"
            } else if (lastMsg.messageType == "PAYMENT_SENT") {
                messagePreview = "Payment sent"
            } else if (lastMsg.messageType == "PAYMENT_ACCEPTED") {
                messagePreview = "Payment accepted"
            } else {
                // Any failure falls back to "[encrypted]", including a null KeyManager, which
                // fails at the !! and is caught by the same handler.
                messagePreview = try {
                    val keyManager: KeyManager? = KeyManager.getInstance(activity)
                    keyManager!!.decryptMessageContent(lastMsg.encryptedContent)
                } catch (e: Exception) {
                    "[encrypted]"
                }
            }

            // A non-null nickname takes precedence over the stored display name.
            val displayName: String = contact.nickname ?: contact.displayName

            // The initial is the first character upper-cased with Locale.ROOT, or "?" for an empty
            // name. Status is only passed for messages we sent, otherwise 0. Without a message the
            // shown time is now, but the stored timestamp is 0L.
            val chat: Chat = Chat(
                contact.id.toString(),
                displayName,
                unreadCount + pendingCount,
                false,
                displayName.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "?",
                "",
                messagePreview,
                activity.formatTimestamp(if ((lastMsg != null)) lastMsg.timestamp else System.currentTimeMillis()),
                if ((lastMsg != null) && lastMsg.isSentByMe) lastMsg.status else 0,
                if ((lastMsg != null)) lastMsg.isSentByMe else false,
                if ((lastMsg != null)) lastMsg.timestamp else 0L,
                if ((lastMsg != null)) lastMsg.pingDelivered else false,
                if ((lastMsg != null)) lastMsg.messageDelivered else false,
                contact.isPinned,  // Copy pinned status from contact
                contact.profilePictureBase64
            )
            // A contact with only pending pings gets the current time as its sort key, the same
            // value used for its displayed time.
            chatsWithTimestamps.add(Pair(
                chat,
                if ((lastMsg != null)) lastMsg.timestamp else System.currentTimeMillis()
            ))
        }

        // Load pinned group conversations and add them to the chat list
        val pinnedGroups = database.groupDao().getPinnedGroups()

        // Groups are appended after all contacts, and each one is marked pinned regardless of
        // message activity.
        for (group in pinnedGroups) {
            val groupDisplayName = group.name
            val lastActivityTime = group.lastActivityTimestamp

            // Get last message preview for the group
            val groupMessagePreview: String? = if (group.isPendingInvite) {
                "Pending invite - tap to accept"
            } else if (!group.lastMessagePreview.isNullOrEmpty()) {
                // Precedence is a pending invite first, then a non-empty stored preview, then a
                // member count.
                group.lastMessagePreview
            } else {
                // For example, 7 members gives "7/20 members".
                group.memberCount.toString() + "/20 members"
            }

            // Groups always get an unread count of 0 and an empty initial, and their stored
            // timestamp stays 0L. Only the sort key below uses the activity time.
            val groupChat: Chat = Chat(
                group.groupId,
                groupDisplayName,
                0,  // Unread count
                false,
                "",
                "",
                groupMessagePreview,
                activity.formatTimestamp(lastActivityTime),
                0,  // Status
                false,  // Not sent by me
                0L,  // Timestamp
                false,  // ping not delivered
                false,  // message not delivered
                true,  // isPinned
                group.groupIcon,  // groupIcon
                true,  // isGroup
                group.groupId,  // groupId
                group.memberCount  // memberCount
            )

            // The group's sort key is its last activity timestamp, not the time of a message.
            chatsWithTimestamps.add(Pair(groupChat, lastActivityTime))
        }

        return chatsWithTimestamps
    }
}
