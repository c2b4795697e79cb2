/*
 * Runs one of many unrelated background jobs as a single suspend function object: the integer
 * taskType picks a branch in invoke, and that branch casts the untyped slots receiver, payload and
 * extra to the types it needs. Each secondary constructor puts its arguments into those slots in a
 * fixed order, so a constructor must be paired with a taskType whose branch casts the slots the
 * same way, or invoke fails with ClassCastException. Most app jobs read the database or the
 * network, switch with withContext for IO or view updates, and catch exceptions to log them and
 * show a toast. An instance can itself be handed to withContext as the block, as saveNickname does
 * with type 5. invoke returns Unit for every type except 27.
 */
package app.tasks

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.CoroutineWorker
import androidx.work.impl.model.WorkSpec
import app.circuit.CallSignaling
import com.veldato.AccountCreatedActivity
import com.veldato.BackupSeedPhraseActivity
import com.veldato.BannedUsersActivity
import com.veldato.ChatActivity
import com.veldato.ContactCallActivity
import com.veldato.ContactOptionsActivity
import com.veldato.CreateAccountActivity
import com.veldato.CreateGroupActivity
import com.veldato.CreateWalletActivity
import com.veldato.EditAdminRightsActivity
import com.veldato.GroupMembersActivity
import com.veldato.GroupProfileActivity
import com.veldato.MainActivity
import com.veldato.SendActivity
import com.veldato.TransferDetailsActivity
import com.veldato.WalletIdentityActivity
import com.veldato.WalletSettingsActivity
import com.veldato.adapters.PhotoPreviewAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Group
import com.veldato.database.entities.Message
import com.veldato.database.entities.Wallet
import com.veldato.models.ContactCard
import com.veldato.services.ContactCardManager
import com.veldato.services.CrdtGroupManager
import com.veldato.services.SolanaService
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import com.veldato.voice.VoiceCallSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import org.veldato.R
import org.web3j.crypto.MnemonicUtils
import java.security.SecureRandom
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref

// Suspend block for background work of the app's screens and of bundled libraries.
// taskType selects the job; receiver, payload and extra carry its captured values.
class AsyncTaskLambda(
    private val receiver: Any?,
    private val payload: Any?,
    private val extra: Any?,
    private val taskType: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * The activity goes into receiver and the message into payload, which is the layout that type
     * 1 casts.
     */
    constructor(activity: ChatActivity, message: Message) : this(activity, message, null, 1)

    /**
     * The activity goes into payload, not receiver, because type 19 casts payload to
     * WalletIdentityActivity.
     */
    constructor(activity: WalletIdentityActivity) : this(null, activity, null, 19)

    /**
     * Leaves receiver null, so it fits only types whose branch never casts receiver, such as 4, 8,
     * 17, 19, 22, 23, 24, 26 and 28.
     */
    constructor(payload: Any?, extra: Any?, taskType: Int) : this(null, payload, extra, taskType)

    /**
     * Fills only extra, which matches types 4 and 17; each of them reads its activity from extra
     * alone.
     */
    constructor(extra: Any?, taskType: Int) : this(null, null, extra, taskType)

    /**
     * The group name goes into extra and the activity into payload, which is the order that the
     * type 8 branch casts.
     */
    constructor(groupName: String, activity: CreateGroupActivity) : this(null, activity, groupName, 8)

    /**
     * Uses the same slots as the primary constructor with taskType first; extra is typed String?,
     * so this form suits branches whose extra holds an id, a name or a nickname.
     */
    constructor(taskType: Int, receiver: Any?, payload: Any?, extra: String?) :
        this(receiver, payload, extra, taskType)

    /**
     * Each branch casts its slots with as, so a slot layout that does not match the taskType
     * throws ClassCastException here. Any value outside 0 to 28 falls through to trackConstraints.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (taskType) {
            0 -> unbanUser(receiver as BannedUsersActivity, payload as BannedEntry, extra as String)
            1 -> openPaymentDetails(receiver as ChatActivity, payload as Message)
            // The slots are swapped relative to sendEdit's parameters: the message id comes from
            // extra and the new text from payload.
            2 -> sendEdit(receiver as ChatActivity, extra as String, payload as String)
            // The recycler view comes from receiver and the activity from payload, and the dialog
            // from extra is passed on to the adapter's callback.
            3 -> showPhotoPreviews(receiver as RecyclerView, payload as ChatActivity, extra as GlassBottomSheetDialog)
            4 -> loadCallData(extra as ContactCallActivity)
            // Runs on whatever dispatcher invokes this block; saveNickname passes such an instance
            // to withContext(Dispatchers.IO), so the write happens off the main thread. A null
            // nickname is written unchanged.
            5 -> (receiver as VeldaToDatabase).contactDao()
                .updateContactNickname((payload as ContactOptionsActivity).contactId, extra as String?)
            6 -> saveNickname(receiver as ContactOptionsActivity, extra as String?, payload as String)
            7 -> createAccount(receiver as CreateAccountActivity, extra as String, payload as String)
            8 -> createGroup(extra as String, payload as CreateGroupActivity)
            9 -> markWalletActive(receiver as CreateWalletActivity, payload as GlassBottomSheetDialog, extra as String)
            10 -> demoteAdmin(receiver as EditAdminRightsActivity, extra as String, payload as String)
            11 -> addSelectedMembers(receiver as GroupMembersActivity, payload as Set<*>, extra as String)
            12 -> {
                val manager = receiver as CrdtGroupManager
                val groupId = extra as String
                // Types 12 and 14 share this flow. They differ only in the activity cast from
                // payload and in the last GroupInviteCollector argument, which is 0 for
                // GroupMembersActivity and 1 for GroupProfileActivity. collect suspends until the
                // flow completes or the scope is cancelled.
                manager.inviteDispatcher.observeBatch(groupId)
                    .collect(GroupInviteCollector(payload as GroupMembersActivity, manager, groupId, 0))
            }
            13 -> inviteContactsToGroup(receiver as GroupProfileActivity, extra as String, payload as Set<*>)
            14 -> {
                val manager = receiver as CrdtGroupManager
                val groupId = extra as String
                manager.inviteDispatcher.observeBatch(groupId)
                    .collect(GroupInviteCollector(payload as GroupProfileActivity, manager, groupId, 1))
            }
            // Type 15 takes no activity: the group manager, the group and the key manager fill the
            // three slots.
            15 -> leaveGroup(receiver as CrdtGroupManager, payload as Group, extra as KeyManager)
            16 -> loadContacts(receiver as MainActivity, payload as View, extra as RecyclerView)
            17 -> loadBalanceAndPrice(extra as SendActivity)
            18 -> loadWalletBalance(receiver as SendActivity, payload as Wallet, extra as TextView)
            19 -> createNewIdentity(payload as WalletIdentityActivity)
            20 -> loadSettingsBalance(receiver as WalletSettingsActivity, payload as Wallet, extra as TextView)
            21 -> deleteWallet2(receiver as WalletSettingsActivity, payload as Wallet, extra as GlassBottomSheetDialog)
            22 -> completeForegroundInfo(payload as androidx.work.l_2, extra as CoroutineWorker)
            23 -> {
                @Suppress("UNCHECKED_CAST")
                receiveNext(payload as Ref.ObjectRef<Any?>, extra as b4.i_2)
            }
            // Type 24 receives the scope that invoked this block, not a slot value, as its first
            // argument.
            24 -> (payload as i0.n1_2).invoke(scope, extra as i0.s0_2)
            25 -> sendCallEnd(receiver as VoiceCallSession, payload as ByteArray, extra as String)
            26 -> {
                @Suppress("UNCHECKED_CAST")
                drainApplyNotifications(extra as ReceiveChannel<Unit>)
            }
            // This is the only branch whose value is returned; every other branch ends at the
            // return Unit below.
            27 -> return saveEditedImage(receiver as r9.m_2, payload as r9.u_2, extra as String)
            28 -> {
                @Suppress("UNCHECKED_CAST")
                collectChannelFlow(scope, payload as FlowCollector<Any?>, extra as ua.e_2)
            }
            else -> trackConstraints(receiver as l6.b_2, payload as WorkSpec, extra as y4.e_2)
        }
        return Unit
    }

    /**
     * The unban runs on IO. The toast and the reload of the banned list come after it returns, so
     * the list is refreshed only when the unban did not throw. A failure puts the exception
     * message in the toast instead.
     */
    private suspend fun unbanUser(activity: BannedUsersActivity, entry: BannedEntry, userId: String) {
        try {
            withContext(Dispatchers.IO) { UnbanMemberAction(activity, userId, entry)() }
            ThemedToast.show(activity, entry.displayName + " unbanned")
            activity.loadBanned()
        } catch (e: Exception) {
            Log.e("BannedUsers", "Failed to unban", e)
            ThemedToast.show(activity, "Failed: ${e.message}")
        }
    }

    /**
     * Opens the transfer-details screen for a payment message, with the two addresses swapped
     * according to direction. For a sent message, from is the user's own Solana address and to is
     * the contact's; for a received message it is the reverse. A missing contact or contact
     * address becomes an empty string on that side.
     */
    private suspend fun openPaymentDetails(activity: ChatActivity, message: Message) {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val myAddress = keyManager.getSolanaAddress()
            val contactDao = VeldaToDatabase.getInstance(activity, keyManager.getDatabasePassphrase()).contactDao()
            val contact = contactDao.getContactById(activity.contactId)
            val contactAddress = contact?.solanaAddress ?: ""
            val addresses = if (message.isSentByMe) {
                Pair(myAddress, contactAddress)
            } else {
                Pair(contactAddress, myAddress)
            }
            val fromAddress = addresses.first
            val toAddress = addresses.second
            val intent = Intent(activity, TransferDetailsActivity::class.java)
            intent.putExtra("RECIPIENT_NAME", activity.contactName)
            // A null paymentAmount counts as 0 before the division by the token's divisor, and a
            // null token is sent as SOL in the currency extra.
            intent.putExtra("AMOUNT", (message.paymentAmount ?: 0L) / activity.getTokenDivisor(message.paymentToken))
            intent.putExtra("CURRENCY", message.paymentToken ?: "SOL")
            intent.putExtra("FROM_ADDRESS", fromAddress)
            intent.putExtra("TO_ADDRESS", toAddress)
            // Falls back to the message id when no transaction signature is stored, so the screen
            // always receives an identifier.
            intent.putExtra("TRANSACTION_NUMBER", message.txSignature ?: message.messageId)
            intent.putExtra("TIME", activity.formatTime(message.timestamp))
            intent.putExtra("DATE", activity.formatDate(message.timestamp))
            intent.putExtra("IS_OUTGOING", message.isSentByMe)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ChatActivity", "Failed to get addresses for payment details", e)
            val intent = Intent(activity, TransferDetailsActivity::class.java)
            intent.putExtra("RECIPIENT_NAME", activity.contactName)
            intent.putExtra("AMOUNT", (message.paymentAmount ?: 0L) / activity.getTokenDivisor(message.paymentToken))
            intent.putExtra("CURRENCY", message.paymentToken ?: "SOL")
            intent.putExtra("TRANSACTION_NUMBER", message.txSignature ?: message.messageId)
            intent.putExtra("TIME", activity.formatTime(message.timestamp))
            intent.putExtra("DATE", activity.formatDate(message.timestamp))
            intent.putExtra("IS_OUTGOING", message.isSentByMe)
            activity.startActivity(intent)
        }
    }

    /**
     * Looks up the original message on IO and sends the edit together with the text that
     * resolveReactionTargetText derives from it. If no message has that id, null is passed in its
     * place and the edit is still sent. The message list reloads only when sendEditMessage returns
     * without throwing.
     */
    private suspend fun sendEdit(activity: ChatActivity, messageId: String, newContent: String) {
        try {
            val original = withContext(Dispatchers.IO) { activity.database.messageDao().getMessageByMessageId(messageId) }
            val messageText = if (original == null) {
                null
            } else {
                resolveReactionTargetText(activity, original)
            }
            activity.messageService.sendEditMessage(activity.contactId, messageId, newContent, messageText)
            activity.loadMessages()
        } catch (e: Exception) {
            Log.e("ChatActivity", "Failed to send edit", e)
            ThemedToast.show(activity, "Failed to edit message")
        }
    }

    private suspend fun showPhotoPreviews(
        recyclerView: RecyclerView,
        activity: ChatActivity,
        dialog: GlassBottomSheetDialog,
    ) {
        // Photos load on IO, and the adapter is assigned after withContext returns, back on the
        // dispatcher this block started on.
        val photos = withContext(Dispatchers.IO) { activity.loadRecentPhotos() }
        recyclerView.adapter = PhotoPreviewAdapter(photos, ActivityActionCallback(dialog, 0, activity))
    }

    /**
     * The contact and its call history are both read on the calling dispatcher; only the screen
     * update moves to Main. Any failure is only logged, so the screen keeps what it already shows.
     */
    private suspend fun loadCallData(activity: ContactCallActivity) {
        try {
            val databasePassphrase = KeyManager.getInstance(activity).getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(activity, databasePassphrase)
            val contact = database.contactDao().getContactById(activity.contactId)
            val calls = database.callHistoryDao().getCallHistoryForContactList(activity.contactId)
            withContext(Dispatchers.Main) { ActivityUpdateCoroutine(activity, contact, calls) }
        } catch (e: Exception) {
            Log.e("ContactCallActivity", "Failed to load contact data", e)
        }
    }

    private suspend fun saveNickname(activity: ContactOptionsActivity, nickname: String?, displayName: String) {
        try {
            // A contactId of -1 returns at once, with no database write, no state change and no
            // toast.
            if (activity.contactId == -1L) {
                return
            }
            val databasePassphrase = KeyManager.getInstance(activity).getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(activity, databasePassphrase)
            // Reuses this class with type 5 as the IO block, which writes the nickname, null
            // included, for the activity's contact. The in-memory nickname and the UI change only
            // after that write returns.
            withContext(Dispatchers.IO, AsyncTaskLambda(database, activity, nickname, 5))
            activity.currentNickname = nickname
            activity.updateNicknameUI(displayName)
            ThemedToast.show(activity, if (nickname != null) "Nickname set" else "Nickname cleared")
        } catch (e: Exception) {
            Log.e("ContactOptions", "Failed to save nickname", e)
            ThemedToast.show(activity, "Failed to save nickname")
        }
    }

    private suspend fun createAccount(activity: CreateAccountActivity, username: String, password: String) {
        try {
            // CreateAccountTask does the account work on IO. If it throws, the catch hides the
            // loading view and re-enables the create button so the user can try again.
            withContext(Dispatchers.IO, CreateAccountTask(activity, username, password, null))
            val intent = Intent(activity, AccountCreatedActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK replaces the whole existing task, so Back cannot
            // return to the account-creation screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            activity.finish()
        } catch (e: Exception) {
            Log.e("CreateAccount", "Failed to create account", e)
            activity.hideLoading()
            ThemedToast.showLong(activity, "Failed to create account: ${e.message}")
            activity.createAccountButton.isEnabled = true
        }
    }

    private suspend fun createGroup(groupName: String, activity: CreateGroupActivity) {
        try {
            // execute runs on IO, and its result, the group id, is passed with the name to the
            // update on Main.
            val groupId = withContext(Dispatchers.IO) { CreateGroupTask(groupName, activity).execute() }
            withContext(Dispatchers.Main) { ActivityUpdateCoroutine(groupName, groupId, activity) }
        } catch (e: Exception) {
            Log.e("CreateGroup", "Failed to create group", e)
            withContext(Dispatchers.Main) { ActivityUpdateContinuation.showCreateGroupError(activity, e) }
        } finally {
            // The finally block runs on Main after both success and failure, so this step always
            // follows either the success update or the error report.
            withContext(Dispatchers.Main) { uiActionCoroutine(2, activity) }
        }
    }

    private suspend fun markWalletActive(
        activity: CreateWalletActivity,
        dialog: GlassBottomSheetDialog,
        walletId: String,
    ) {
        // A failure to record the last-used time is only logged. The dialog is dismissed and the
        // activity finished either way, because that step sits outside the try.
        try {
            val keyManager = KeyManager.getInstance(activity)
            val walletDao = VeldaToDatabase.getInstance(activity, keyManager.getDatabasePassphrase()).walletDao()
            // Stores the current wall-clock time in milliseconds as the wallet's last-used value.
            walletDao.updateLastUsed(walletId, System.currentTimeMillis())
        } catch (e: Exception) {
            Log.e("CreateWallet", "Failed to mark wallet active", e)
        }
        withContext(Dispatchers.Main) { ActivityUpdateContinuation.dismissAndFinish(dialog, activity) }
    }

    private suspend fun demoteAdmin(activity: EditAdminRightsActivity, groupId: String, memberId: String) {
        try {
            // The activity finishes only when the demotion on IO returned. A failure leaves the
            // screen open and shows the exception message.
            withContext(Dispatchers.IO) { AdminDemoter(activity, groupId, memberId).demote() }
            ThemedToast.show(activity, "${activity.targetDisplayName} demoted")
            activity.finish()
        } catch (e: Exception) {
            Log.e("EditAdminRights", "Failed to demote admin", e)
            ThemedToast.show(activity, "Failed: ${e.message}")
        }
    }

    private suspend fun addSelectedMembers(activity: GroupMembersActivity, selected: Set<*>, groupId: String) {
        try {
            // Reads every contact on IO and keeps those whose id is in selected. When nothing
            // matches, nothing is added and no message is shown.
            val contacts = withContext(Dispatchers.IO) { activity.database.contactDao().getAllContacts().filter { it.id in selected } }
            if (contacts.isNotEmpty()) {
                activity.addMembersToGroup(groupId, contacts)
            }
        } catch (e: Exception) {
            Log.e("GroupMembers", "Failed to resolve selected contacts", e)
        }
    }

    private suspend fun inviteContactsToGroup(activity: GroupProfileActivity, groupId: String, selected: Set<*>) {
        try {
            // The contacts and the caller's role come from one IO call. The role must be Owner or
            // Admin; any other value, null included, shows a toast and invites no one, even when
            // contacts were found.
            val (contacts, role) = withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                activity.loadGroupMemberRole(groupId, selected as Set<Long>)
            }
            if (role !in listOf("Owner", "Admin")) {
                ThemedToast.show(activity, "Only admins can add friends")
                return
            }
            if (contacts.isNotEmpty()) {
                activity.inviteContactsToGroup(groupId, contacts)
            }
        } catch (e: Exception) {
            Log.e("GroupProfile", "Failed to resolve selected contacts", e)
        }
    }

    private suspend fun leaveGroup(manager: CrdtGroupManager, group: Group, keyManager: KeyManager) {
        try {
            // The leave is broadcast first and deleted locally second. The deletion sits outside
            // the try, so the group is removed locally even when loading the group, building the
            // leave operation or broadcasting it throws.
            manager.loadGroup(group.groupId)
            // The member id is the signing public key as lowercase hex, two characters per byte;
            // the bytes 0x0A and 0xFF become 0aff.
            val myPub = keyManager.getSigningPublicKey().joinToString("") { "%02x".format(it) }
            val leaveOp = manager.removeMember(group.groupId, myPub, "Leave")
            manager.broadcastOpToGroup(group.groupId, leaveOp)
        } catch (e: Exception) {
            Log.e("MainActivity", "Could not broadcast leave op (deleting locally anyway): ${e.message}")
        }

        manager.cascadeDeleteLocal(group.groupId)
    }

    private suspend fun loadContacts(activity: MainActivity, view: View, recyclerView: RecyclerView) {
        try {
            val password = KeyManager.getInstance(activity).getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(activity, password)

            // Rows are read on IO and then mapped to the UI Contact model, with the numeric id
            // turned into a string, before the list is shown on Main.
            val dbContacts = withContext(Dispatchers.IO) { allContacts(db) }

            val contacts = dbContacts.map { dbContact ->
                com.veldato.models.Contact(
                    dbContact.id.toString(),
                    dbContact.displayName,
                    dbContact.nickname,
                    dbContact.solanaAddress,
                    dbContact.friendshipStatus,
                    dbContact.profilePictureBase64
                )
            }

            withContext(Dispatchers.Main) { UiUpdateJob(0, view, contacts, recyclerView, activity).run() }
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to load contacts from database", e)
            // On failure the recycler view gets this fallback step on Main instead of the list
            // update.
            withContext(Dispatchers.Main) { uiActionCoroutine(5, recyclerView) }
        }
    }

    private suspend fun loadBalanceAndPrice(activity: SendActivity) {
        try {
            val solanaService = SolanaService(activity)
            // The balance and the price are both fetched on the calling dispatcher before the Main
            // update. If either call throws, the balance label shows 0 SOL.
            val balance = solanaService.getBalance(activity.currentWalletAddress)
            val price = solanaService.getSolPrice()
            withContext(Dispatchers.Main) { ActivityUpdateCoroutine(activity, balance, price) }
        } catch (e: Exception) {
            Log.e("SendActivity", "Error loading wallet balance", e)
            withContext(Dispatchers.Main) { activity.findViewById<TextView>(R.id.availableBalance).text = "0 SOL" }
        }
    }

    private suspend fun loadWalletBalance(activity: SendActivity, wallet: Wallet, balanceText: TextView) {
        try {
            val solanaService = SolanaService(activity)
            // Uses the given wallet's address rather than the activity's current one. A failure is
            // not logged; only the label step on Main runs.
            val balance = solanaService.getBalance(wallet.solanaAddress)
            withContext(Dispatchers.Main) { ActivityUpdateContinuation.updateSolBalance(balanceText, balance) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { uiActionCoroutine(9, balanceText) }
        }
    }

    private suspend fun createNewIdentity(activity: WalletIdentityActivity) {
        try {
            val keyManager = KeyManager.getInstance(activity)

            // An already initialized device never gets its root identity rotated in place.
            if (keyManager.isInitialized()) {
                Log.w("WalletIdentity", "Blocked unsafe in-place root identity rotation")
                ThemedToast.showLong(activity, "For security, use Wipe Account before creating a new root identity.")
                return
            }

            ThemedToast.showLong(activity, "Creating new identity...")
            val entropy = ByteArray(16) // 128 bits for 12-word mnemonic
            SecureRandom().nextBytes(entropy)
            // Sixteen bytes from SecureRandom become the mnemonic. initializeSeed then runs on IO,
            // and every key read below relies on it having completed.
            val mnemonic = MnemonicUtils.generateMnemonic(entropy)
            withContext(Dispatchers.IO) { ActivityUpdateContinuation.initializeSeed(keyManager, mnemonic) }

            val solanaAddress = keyManager.getSolanaAddress()
            val torOnionAddress = keyManager.getTorOnionAddress()
            // Keeps the text before the first @ of the shown username, or the whole text if there
            // is no @. An empty result becomes User followed by the last six digits of the
            // millisecond clock.
            val userWord = activity.findViewById<TextView>(R.id.usernameText).text.toString().substringBefore("@")
            val userName = userWord.ifEmpty { "User${System.currentTimeMillis().toString().takeLast(6)}" }
            val friendRequestOnion = keyManager.createFriendRequestOnion()

            val newIPFSCID = keyManager.deriveIPFSCID(mnemonic)
            keyManager.storeIPFSCID(newIPFSCID)

            ThemedToast.show(activity, "Uploading contact card...")
            // A fresh PIN is generated here; it is stored below together with the CID, the
            // messaging onion address and the username.
            val generatedPin = ContactCardManager(activity).generateRandomPin()
            val voiceOnion = keyManager.getVoiceOnion() ?: ""
            val inviteToken = keyManager.generateAndStoreInviteToken()
            ContactCard(
                userName,
                keyManager.getSolanaPublicKey(),
                keyManager.getEncryptionPublicKey(),
                keyManager.getKyberPublicKey(),
                solanaAddress,
                friendRequestOnion,
                torOnionAddress,
                voiceOnion,
                generatedPin,
                inviteToken,
                newIPFSCID,
                timestamp = System.currentTimeMillis(),
            )
            keyManager.storeContactPin(generatedPin)
            keyManager.storeIPFSCID(newIPFSCID)
            keyManager.storeMessagingOnion(torOnionAddress)
            keyManager.storeUsername(userName)
            activity.loadUsername()
            // Clears the cached QR image so the previous one is no longer available for reuse.
            WalletIdentityActivity.cachedQrBitmap = null
            ThemedToast.showLong(activity, "New identity created! Backup your seed phrase!")
            // The backup screen opens only when every step above succeeded; any exception stops
            // the flow and shows its message.
            activity.startActivity(Intent(activity, BackupSeedPhraseActivity::class.java))
        } catch (e: Exception) {
            Log.e("WalletIdentity", "Failed to create new identity", e)
            ThemedToast.showLong(activity, "Failed to create new identity: ${e.message}")
        }
    }

    private suspend fun loadSettingsBalance(activity: WalletSettingsActivity, wallet: Wallet, balanceText: TextView) {
        // Unlike the other balance loaders this has no try: a failed Result becomes 0.0 through
        // getOrDefault, so the label shows zero.
        val balance = SolanaService(activity).getBalance(wallet.solanaAddress).getOrDefault(0.0)
        withContext(Dispatchers.Main) { WalletBalanceUpdateTask(activity, wallet, balanceText, balance).run() }
    }

    /**
     * Deletes the database row first, then the wallet's entry in KeyManager, and clears
     * currentWallet, all on the calling dispatcher; only then does it switch to Main to dismiss,
     * confirm and finish. If a step throws, the steps before it stay done and a failure toast runs
     * on Main.
     */
    private suspend fun deleteWallet2(activity: WalletSettingsActivity, wallet: Wallet, bottomSheet: GlassBottomSheetDialog) {
        try {
            val walletDao = activity.database().walletDao()
            walletDao.deleteWalletById(wallet.walletId)
            KeyManager.getInstance(activity).deleteWallet(wallet.walletId)
            activity.currentWallet = null
            withContext(Dispatchers.Main) {
                bottomSheet.dismiss()
                ThemedToast.show(activity, "Wallet deleted")
                activity.finish()
            }
        } catch (e: Exception) {
            Log.e("WalletSettings", "Failed to delete wallet", e)
            withContext(Dispatchers.Main) { WalletFailureToast(2, activity).run() }
        }
    }

    private suspend fun completeForegroundInfo(future: androidx.work.l_2, worker: CoroutineWorker) {
        // getForegroundInfo is a suspend function of CoroutineWorker, so it has to run inside this
        // coroutine; its result is passed to future.a.h.
        future.a.h(worker.getForegroundInfo())
    }

    // Takes the next element without suspending when one is ready, else waits for it.
    private suspend fun receiveNext(ref: Ref.ObjectRef<Any?>, source: b4.i_2) {
        val channel = source.e
        val next = channel.tryReceive()
        // Whichever path supplies the element, it is stored in ref.element for the caller to read
        // after this block returns.
        ref.element = if (next.isSuccess) {
            next.getOrThrow()
        } else {
            source.c()
            channel.receive()
        }
    }

    private suspend fun sendCallEnd(session: VoiceCallSession, encryptionKey: ByteArray, callee: String) {
        try {
            val encryptionPublicKey = KeyManager.getInstance(session.context).getEncryptionPublicKey()
            val sent = CallSignaling.sendCallEnd(
                encryptionKey,
                session.contactVoiceOnion,
                session.callId,
                callee,
                encryptionPublicKey,
            )

            // A false result only logs a warning and an exception only logs an error; this method
            // changes no session state in either case.
            if (!sent) {
                Log.w("VoiceCallSession", "Failed to send CALL_END notification")
            }
        } catch (e: Exception) {
            Log.e("VoiceCallSession", "Error sending CALL_END notification", e)
        }
    }

    private suspend fun drainApplyNotifications(channel: ReceiveChannel<Unit>) {
        // consumeEach handles every Unit until the channel closes, and it cancels the channel if
        // the loop ends early or throws.
        channel.consumeEach {
            n1.d1_2.b.set(false)
            var pending = false
            synchronized(q0.m_2.b) {
                val modified = q0.m_2.i.h
                if (modified != null && modified.h()) {
                    pending = true
                }
            }
            // The check runs under the lock q0.m_2.b, but this call happens after the lock is
            // released, so q0.m_2.a() is never called while holding it.
            if (pending) {
                q0.m_2.a()
            }
        }
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private suspend fun saveEditedImage(editor: r9.m_2, settings: r9.u_2, imagePath: String): Any? {
        // Fills a new c5.i_2 with the editor view, editor.e, the settings and the view's
        // drawingView. It then returns what r yields for imagePath, which is the value invoke
        // returns for type 27.
        editor.a.a()
        val editorView = editor.a
        val saver = c5.i_2()
        saver.a_3 = editorView
        saver.b = editor.e
        saver.c = settings
        saver.h = editorView.drawingView
        return saver.r(imagePath)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun collectChannelFlow(scope: CoroutineScope, collector: FlowCollector<Any?>, source: ua.e_2) {
        // An optional channel (-3) falls back to a buffered one (-2).
        val capacity = if (source.b == -3) -2 else source.b
        val block = i9.l_2(source, null, 6)
        // The channel gets the resolved capacity and source.c as its buffer-overflow policy; the
        // producer's context combines the scope's context with source.a_3.
        val channel = Channel<Any?>(capacity, source.c)
        val producer = sa.t(scope.newCoroutineContext(source.a_3), channel)
        // ATOMIC start cannot be cancelled before the producer begins running. emitAll then
        // forwards each element to collector until the channel closes.
        producer.c0(CoroutineStart.ATOMIC, producer, block)
        collector.emitAll(producer)
    }

    private suspend fun trackConstraints(tracker: l6.b_2, spec: WorkSpec, listener: y4.e_2) {
        // Keeps only the controllers in tracker.a for which b(spec) is true and wraps each in a
        // buffered (-2) flow that suspends on overflow. The flows are combined, and the result is
        // collected into a ta.e_2 built from listener and spec for as long as it runs.
        val controllers = tracker.a.filter { it.b(spec) }
        val flows = controllers.map { controller ->
            ta.c_2(i9.l_2(controller, null, 9), EmptyCoroutineContext, -2, BufferOverflow.SUSPEND)
        }
        val combined: Flow<*> = ta.w_2.d(e9.t(3, flows.toList().toTypedArray<Flow<*>>()))
        combined.collect(ta.e_2(listener, spec))
    }
}
