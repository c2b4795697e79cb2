/*
 * Runs one of three suspend jobs, chosen by a variant number that each public constructor fixes;
 * callers build the task and then call run. Each job's inputs sit in two untyped slots plus a
 * boolean, and run casts them back to the types that the constructor stored. The resend job checks
 * the SOCKS proxy and validates the saved request data, then fills the add-friend form instead of
 * sending anything. The other jobs write a group's pinned flag or pass a write block to a Room
 * database.
 */
package app.tasks

import android.util.Log
import android.widget.EditText
import androidx.room.RoomDatabase
import com.veldato.AddFriendActivity
import com.veldato.database.VeldaToDatabase
import com.veldato.models.Chat
import com.veldato.models.PendingFriendRequest
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.veldato.R

/**
 * Background work chosen by variant: resending a pending friend request (0), persisting a
 * group's pinned state (1), and handing a write block to a Room database's connections (2).
 */
class FriendRequestTask private constructor(
    private val variant: Int,
    private val primary: Any,
    private val secondary: Any,
    private val flag: Boolean,
) {
    /**
     * Variant 1 carries the pinned value in flag, and the chat supplies the group id.
     */
    constructor(database: VeldaToDatabase, chat: Chat, pinned: Boolean) : this(1, database, chat, pinned)

    constructor(request: PendingFriendRequest, activity: AddFriendActivity) : this(0, request, activity, false)

    /**
     * Variant 2 stores tableNames as secondary and flag last, so the forwarded argument order
     * differs from this constructor's parameter order.
     */
    constructor(roomDatabase: RoomDatabase, flag: Boolean, tableNames: Array<String>) :
        this(2, roomDatabase, tableNames, flag)

    suspend fun run() {
        // The primary constructor is private, so variant always matches what the slots hold, and
        // these casts succeed for any task built through the public constructors.
        when (variant) {
            0 -> resendRequest(primary as PendingFriendRequest, secondary as AddFriendActivity)
            1 -> setGroupPinned(primary as VeldaToDatabase, secondary as Chat)
            else -> {
                @Suppress("UNCHECKED_CAST")
                runWrite(primary as RoomDatabase, secondary as Array<String>)
            }
        }
    }

    /** Make sure the SOCKS proxy is up, then send the user back to manual input to retry. */
    private suspend fun resendRequest(request: PendingFriendRequest, activity: AddFriendActivity) {
        try {
            request.displayName

            // The proxy check runs on the IO dispatcher, and a false result leads to the start
            // attempt below.
            val proxyRunning: Boolean = withContext(Dispatchers.IO) {
                SocksProxyTask(0).run()
            }
            if (!proxyRunning) {
                Log.w("AddFriend", "SOCKS proxy not running - attempting to start")
                val proxyStarted: Boolean = withContext(Dispatchers.IO) {
                    SocksProxyTask(1).run()
                }
                // If starting fails, the user sees a toast and the resend stops before the form is
                // touched.
                if (!proxyStarted) {
                    Log.e("AddFriend", "Failed to start SOCKS proxy")
                    ThemedToast.showLong(activity, "Network proxy unavailable. Please restart the app.")
                    return
                }
                // Give the proxy a moment to come up
                delay(1000L)
            }

            // Null card data ends the resend here, and the local copy below gives the parser a
            // non-null value.
            if (request.contactCardJson == null) {
                ThemedToast.showLong(activity, "Cannot resend: Request data missing")
                Log.e("AddFriend", "No data saved with pending request")
                return
            }
            val contactCardJson = request.contactCardJson

            // Only the current request format can be resent; unparsable data counts as the old one
            val isCurrentFormat = try {
                // For example, fields with username and friend_request_onion but no solanaAddress
                // pass. If solanaAddress is also present, they pass only when phase is there too.
                val fields = we.c_2(contactCardJson).a
                fields.containsKey("phase") ||
                    (fields.containsKey("username") && fields.containsKey("friend_request_onion") &&
                        !fields.containsKey("solanaAddress"))
            } catch (e: Exception) {
                // A parse failure counts the same as the old format.
                false
            }
            if (!isCurrentFormat) {
                Log.w("AddFriend", "Cannot resend v1.0 request - old friend request system removed")
                ThemedToast.showLong(
                    activity,
                    "Old friend request format not supported. Please use NEW Phase 1/2/2b flow.",
                )
                return
            }

            val ipfsCid = request.ipfsCid
            // An empty CID aborts because that value is what gets placed into the input field
            // below.
            if (ipfsCid.isEmpty()) {
                ThemedToast.showLong(activity, "Cannot resend: Recipient address missing")
                return
            }
            // Nothing is sent here. The manual section is shown, the CID is prefilled and focus
            // moves to the first PIN box, so the user finishes the retry.
            ThemedToast.show(activity, "Please re-enter their friend request info to retry")
            activity.showManualInputSection()
            activity.findViewById<EditText>(R.id.cidInput).setText(ipfsCid)
            activity.findViewById<EditText>(R.id.pinBox1).requestFocus()
        } catch (e: Exception) {
            // Any exception in the steps above, including the view lookups, ends in this log entry
            // and toast.
            Log.e("AddFriend", "Error resending friend request", e)
            ThemedToast.showLong(activity, "Failed to resend friend request")
        }
    }

    /** Persist a group's pinned state. */
    private suspend fun setGroupPinned(database: VeldaToDatabase, chat: Chat) {
        // The constructor's flag becomes the new pinned state for the chat's group id.
        database.groupDao().setPinned(chat.groupId, flag)
    }

    /** Hand [RoomWriteBlock] to the database's connection manager. */
    private suspend fun runWrite(roomDatabase: RoomDatabase, tableNames: Array<String>) {
        // A RoomWriteBlock holding the same database, flag and table names goes to the connection
        // manager, with false as the first argument.
        roomDatabase.connectionManager.f.a(false, RoomWriteBlock(roomDatabase, flag, tableNames))
    }
}
