/*
 * Refreshes parts of MainActivity as a Runnable, choosing the work by kind. Kinds 0 and 1 update
 * the friend-request badges and rebuild the contacts, requests and chat lists. Kinds 2 and 3
 * behave identically and work on groups. Kind 4 and every other value behave identically and work
 * on unread messages.
 */
package app.tasks

import com.veldato.MainActivity

class BadgeRefresher(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.updateFriendRequestBadge()
                activity.updateRequestsPillBadge()
                activity.setupContactsList()
                activity.setupRequestsList()
                activity.setupChatList()
            }
            1 -> {
                activity.updateFriendRequestBadge()
                activity.updateRequestsPillBadge()
                activity.setupContactsList()
                activity.setupRequestsList()
                activity.setupChatList()
                // Kind 1 clears call mode before showing the contacts tab, after all three lists
                // are rebuilt.
                activity.isCallMode = false
                activity.showContactsTab()
            }
            2 -> {
                activity.updateGroupsBadge()
                if (activity.currentTab == "groups") {
                    activity.setupGroupsList()
                }
            }
            3 -> {
                activity.updateGroupsBadge()
                if (activity.currentTab == "groups") {
                    activity.setupGroupsList()
                }
            }
            4 -> {
                if (activity.currentTab == "messages") {
                    activity.setupChatList()
                }
                // The unread badge updates on every tab; only the chat list rebuild depends on the
                // messages tab being current.
                activity.updateUnreadMessagesBadge()
            }
            else -> {
                if (activity.currentTab == "messages") {
                    activity.setupChatList()
                }
                activity.updateUnreadMessagesBadge()
            }
        }
    }
}
