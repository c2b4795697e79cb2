/*
 * Wraps messages and pending pings in one sealed list-item type, each giving a non-negative Long
 * id hashed from a prefixed key.
 */
package com.veldato.adapters

import com.veldato.database.entities.Message
import com.veldato.database.entities.PingInbox

sealed class ChatListItem {
    abstract val stableId: Long

    data class MessageItem(
        val message: Message,
        val reactionSummary: String? = null
    ) : ChatListItem() {
        /**
         * The "msg_" prefix separates message keys from ping keys before hashing; masking with
         * 0x7FFFFFFF keeps the low 31 bits, so a hash of -5 becomes 2147483643.
         */
        override val stableId: Long
            get() = ("msg_${message.messageId}").hashCode().toLong() and 0x7FFFFFFF
    }

    data class PendingPingItem(
        val pingInbox: PingInbox
    ) : ChatListItem() {
        override val stableId: Long
            get() = ("ping_${pingInbox.pingId}").hashCode().toLong() and 0x7FFFFFFF
    }
}
