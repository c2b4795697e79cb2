/*
 * Acts as a single callable whose behaviour is fixed by switchId at construction. invoke casts its
 * argument to the type that branch needs and either delegates to a selector on an activity, reads
 * a property, or formats a Byte as hex. The else branch also formats a Byte, so any id outside 0
 * to 28 expects a Byte argument. An argument of the wrong type makes the cast throw
 * ClassCastException.
 */
package app.tasks

import com.veldato.AddFriendActivity
import com.veldato.AddGroupMembersActivity
import com.veldato.ContactCallActivity
import com.veldato.CreateGroupActivity
import com.veldato.GroupChatActivity
import com.veldato.GroupMembersActivity
import com.veldato.GroupProfileActivity
import com.veldato.HelpActivity
import com.veldato.MainActivity
import com.veldato.RestoreAccountActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Wallet
import com.veldato.models.Chat
import com.veldato.models.PendingFriendRequest
import com.veldato.ui.adapters.GroupChatMessage
import java.util.Locale

class DispatchFunction(val switchId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        @Suppress("UNUSED_EXPRESSION")
        return when (switchId) {
            // %02x pads to two lowercase hex digits, and a negative Byte is shown unsigned, so 10
            // gives "0a" and -1 gives "ff".
            0 -> String.format("%02x", p1 as Byte)
            1 -> AddFriendActivity.requestSelector(p1 as PendingFriendRequest)
            2 -> AddGroupMembersActivity.contactSelector(p1 as Contact)
            3 -> String.format("%02x", p1 as Byte)
            4 -> ContactCallActivity.callSelector(p1 as CallHistory)
            5 -> CreateGroupActivity.contactSelector(p1 as Contact)
            6 -> String.format("%02x", p1 as Byte)
            7 -> String.format("%02x", p1 as Byte)
            8 -> GroupChatActivity.messageSelector(p1 as GroupChatMessage)
            9 -> GroupChatActivity.messageKeySelector(p1 as GroupChatMessage)
            10 -> String.format("%02x", p1 as Byte)
            11 -> String.format("%02x", p1 as Byte)
            12 -> (p1 as Contact).displayName
            13 -> String.format("%02x", p1 as Byte)
            14 -> GroupMembersActivity.contactSelector(p1 as Contact)
            15 -> String.format("%02x", p1 as Byte)
            // Returns true for every member except the current user.
            16 -> !(p1 as GroupMemberItem).isMe
            // Locale.ROOT keeps the uppercasing the same on every device, whatever its language
            // setting.
            17 -> (p1 as GroupMemberItem).displayName.uppercase(Locale.ROOT)
            18 -> String.format("%02x", p1 as Byte)
            19 -> String.format("%02x", p1 as Byte)
            20 -> GroupProfileActivity.contactSelector(p1 as Contact)
            21 -> String.format("%02x", p1 as Byte)
            22 -> String.format("%02x", p1 as Byte)
            23 -> String.format("%02x", p1 as Byte)
            24 -> HelpActivity.textSelector(p1 as String)
            25 -> MainActivity.chatSelector(p1 as Chat)
            26 -> String.format("%02x", p1 as Byte)
            // True only for wallets whose id is not "main" and whose address is not blank.
            27 -> {
                val wallet = p1 as Wallet
                wallet.walletId != "main" && !wallet.solanaAddress.isBlank()
            }
            28 -> RestoreAccountActivity.numberSelector(p1 as Int)
            else -> String.format("%02x", p1 as Byte)
        }
    }
}
