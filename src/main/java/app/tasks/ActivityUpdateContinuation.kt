/*
 * Holds the UI callbacks that activities hand over to, mostly once a background load or request
 * has finished: wallet-picker bottom sheets, empty-state toggles, failure toasts and the
 * voice-call launch. Each function takes the activity and reads or writes its exposed views and
 * fields directly, so calls belong on the main thread like any other view change. The request and
 * send pickers follow one flow: the show…WalletSheet function builds and expands the sheet,
 * creates a balance map for that sheet and calls the matching populate function, once at the start
 * and again on each chain-button tap. The object keeps no state of its own.
 */
package app.tasks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.veldato.AcceptPaymentActivity
import com.veldato.CallHistoryActivity
import com.veldato.ChatActivity
import com.veldato.ContactCallActivity
import com.veldato.CreateGroupActivity
import com.veldato.CreateWalletActivity
import com.veldato.GroupChatActivity
import com.veldato.MainActivity
import com.veldato.NewCallActivity
import com.veldato.ReceiveActivity
import com.veldato.RecentTransactionsActivity
import com.veldato.RequestMoneyActivity
import com.veldato.SendActivity
import com.veldato.SendMoneyActivity
import com.veldato.VoiceCallActivity
import com.veldato.WalletActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Wallet
import com.veldato.models.Chat
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import org.veldato.R

object ActivityUpdateContinuation {
    /**
     * Rebuilds the rows from scratch on every call; clearing the container first keeps repeated
     * chain-button taps from stacking duplicate rows.
     */
    fun populateRequestWallets(
        walletListContainer: LinearLayout,
        allWallets: List<Wallet>,
        solanaButton: View,
        act: RequestMoneyActivity,
        walletBalances: MutableMap<String?, Boolean>,
        sheet: GlassBottomSheetDialog
    ) {
        walletListContainer.removeAllViews()
        // Drops the wallet whose id is "main" and any wallet without a Solana address; for [main,
        // A with address, B with ""] only A gets a row.
        val wallets = allWallets.filter { it.walletId != "main" && it.solanaAddress.isNotEmpty() }
        // Solana is the only chain offered, so its button always gets the same background.
        solanaButton.setBackgroundResource(R.drawable.swap_button_bg)
        // With nothing left after filtering, a single grey text placeholder stands in for the
        // rows; setPadding takes pixels, so the 32 is not scaled for density.
        if (wallets.isEmpty()) {
            val noWallets = TextView(act)
            noWallets.text = "No SOL wallets found"
            noWallets.setTextColor(act.getColor(R.color.lock_icon_gray))
            noWallets.textSize = 14f
            noWallets.setPadding(0, 32, 0, 32)
            walletListContainer.addView(noWallets)
        } else {
            wallets.forEach { wallet ->
                val walletView = act.layoutInflater.inflate(R.layout.item_wallet_selector, walletListContainer, false)
                val walletName = walletView.findViewById<TextView>(R.id.walletName)
                val walletBalance = walletView.findViewById<TextView>(R.id.walletBalance)
                val walletIcon = walletView.findViewById<ImageView>(R.id.walletIcon)
                val walletSettingsBtn = walletView.findViewById<View>(R.id.walletSettingsBtn)

                walletIcon.setImageResource(R.drawable.ic_solana)
                walletName.text = wallet.name

                // Marks that a balance fetch has started for this id, in the map owned by the
                // sheet and shared with loadWalletBalance; repopulating only sets the same key to
                // true again, so entries never multiply.
                walletBalances[wallet.walletId] = true

                walletBalance.text = "Loading..."
                // The coroutine runs in the activity's lifecycleScope, so it is cancelled if the
                // activity is destroyed; until loadWalletBalance updates the row it shows
                // "Loading...".
                act.lifecycleScope.launch {
                    act.loadWalletBalance(wallet, walletBalance, walletSettingsBtn, walletBalances)
                }

                // A tap passes both the wallet and the sheet to the activity, which decides what
                // happens to the sheet.
                walletView.setOnClickListener {
                    act.onWalletSelected(wallet, sheet)
                }

                walletListContainer.addView(walletView)
            }
        }
    }
    /**
     * Same steps as populateRequestWallets, but typed to SendMoneyActivity so its own
     * loadWalletBalance and onWalletSelected are called; a change to one version usually belongs
     * in both.
     */
    fun populateSendWallets(
        walletListContainer: LinearLayout,
        allWallets: List<Wallet>,
        solanaButton: View,
        act: SendMoneyActivity,
        walletBalances: MutableMap<String?, Boolean>,
        sheet: GlassBottomSheetDialog
    ) {
        walletListContainer.removeAllViews()
        val wallets = allWallets.filter { it.walletId != "main" && it.solanaAddress.isNotEmpty() }
        solanaButton.setBackgroundResource(R.drawable.swap_button_bg)
        if (wallets.isEmpty()) {
            val noWallets = TextView(act)
            noWallets.text = "No SOL wallets found"
            noWallets.setTextColor(act.getColor(R.color.lock_icon_gray))
            noWallets.textSize = 14f
            noWallets.setPadding(0, 32, 0, 32)
            walletListContainer.addView(noWallets)
        } else {
            wallets.forEach { wallet ->
                val walletView = act.layoutInflater.inflate(R.layout.item_wallet_selector, walletListContainer, false)
                val walletName = walletView.findViewById<TextView>(R.id.walletName)
                val walletBalance = walletView.findViewById<TextView>(R.id.walletBalance)
                val walletIcon = walletView.findViewById<ImageView>(R.id.walletIcon)
                val walletSettingsBtn = walletView.findViewById<View>(R.id.walletSettingsBtn)

                walletIcon.setImageResource(R.drawable.ic_solana)
                walletName.text = wallet.name

                walletBalances[wallet.walletId] = true

                walletBalance.text = "Loading..."
                act.lifecycleScope.launch {
                    act.loadWalletBalance(wallet, walletBalance, walletSettingsBtn, walletBalances)
                }

                walletView.setOnClickListener {
                    act.onWalletSelected(wallet, sheet)
                }

                walletListContainer.addView(walletView)
            }
        }
    }
    /**
     * Only isSuccess is checked, so a successful result holding false or null still counts as
     * accepted and closes the screen.
     */
    fun acceptPaymentDone(act: AcceptPaymentActivity, result: Result<Boolean?>) {
        if (result.isSuccess) {
            ThemedToast.show(act, "Payment accepted! Waiting for transfer...")
            act.finish()
        } else {
            // Re-enabling the button lets the user retry after a failed accept.
            act.acceptButton.isEnabled = true
            ThemedToast.show(act, "Failed to accept payment")
        }
    }
    /**
     * Same recovery as the failure branch; if the exception has no message the toast reads "Error:
     * null".
     */
    fun acceptPaymentError(act: AcceptPaymentActivity, e: Exception) {
        act.acceptButton.isEnabled = true
        ThemedToast.show(act, "Error: ${e.message}")
    }
    fun showAcceptWalletName(act: AcceptPaymentActivity, wallet: Wallet) {
        // The name comes from the activity's currentWalletName, not from the wallet argument, so
        // it shows whatever that field holds when this runs; only the address is taken from
        // wallet.
        act.walletNameText.text = act.currentWalletName
        act.walletAddressShort.text = act.formatAddressShort(wallet.solanaAddress)
    }
    fun showAcceptWalletSheet(act: AcceptPaymentActivity, wallets: ArrayList<Wallet>) {
        // An empty list gives a toast naming the activity's paymentToken and no sheet is built.
        if (wallets.isEmpty()) {
            ThemedToast.show(act, "No ${act.paymentToken} wallets found")
            return
        }
        val sheet = GlassBottomSheetDialog(act)
        val v = act.layoutInflater.inflate(R.layout.bottom_sheet_wallet_selector, null)

        val displayMetrics = act.resources.displayMetrics
        // The sheet is at least 60% of the screen height; on a 2400 px tall screen, 2400 × 0.60 =
        // 1440 px.
        val minHeight = (displayMetrics.heightPixels * 0.60).toInt()
        v.minimumHeight = minHeight

        sheet.setContentView(v)
        // skipCollapsed together with the posted expansion makes the sheet open fully and, when
        // dragged down, hide instead of stopping at a half height.
        sheet.behavior.skipCollapsed = true
        sheet.behavior.isHideable = true
        sheet.behavior.isDraggable = true
        // Both the window and the design_bottom_sheet container are made transparent so only the
        // inflated layout's own background is drawn.
        sheet.window?.setBackgroundDrawableResource(android.R.color.transparent)
        sheet.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)

        // Expand the sheet once it has been laid out
        v.post {
            (v.parent as? View)?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
        }

        val container = v.findViewById<LinearLayout>(R.id.walletListContainer)

        wallets.forEach { wallet ->
            val walletView = act.layoutInflater.inflate(R.layout.item_wallet_selector, container, false)
            val walletName = walletView.findViewById<TextView>(R.id.walletName)
            val walletBalance = walletView.findViewById<TextView>(R.id.walletBalance)
            val walletSettingsBtn = walletView.findViewById<View>(R.id.walletSettingsBtn)

            walletName.text = wallet.name
            // This picker shows the shortened address in the balance field and starts no balance
            // fetch.
            walletBalance.text = act.formatAddressShort(wallet.solanaAddress)

            walletView.setOnClickListener {
                act.onAcceptWalletSelected(wallet, sheet)
            }
            // Wallet settings are not offered from the accept flow.
            walletSettingsBtn.visibility = View.GONE
            container.addView(walletView)
        }

        sheet.show()
    }

    /**
     * The adapter is only updated when there are entries; for an empty list it keeps its previous
     * items, which sit behind the hidden RecyclerView.
     */
    fun showCallHistory(act: CallHistoryActivity, history: List<CallHistory>) {
        if (history.isEmpty()) {
            act.emptyStateText.visibility = View.VISIBLE
            act.historyRecyclerView.visibility = View.GONE
        } else {
            act.emptyStateText.visibility = View.GONE
            act.historyRecyclerView.visibility = View.VISIBLE
            act.historyAdapter.updateHistory(history)
        }
    }

    /**
     * Both compressors simply forward to the activity's suspend methods so coroutine code outside
     * the activity can call them.
     */
    suspend fun compressChatImageFromFile(act: ChatActivity, filePath: String): ByteArray? = act.compressImageFromFile(filePath)

    suspend fun compressChatImage(act: ChatActivity, imageUri: Uri): ByteArray? = act.compressImage(imageUri)

    /**
     * Two guards come before the launch: a missing contact, and a voiceOnion that is null or
     * empty; each shows a toast and returns without starting anything.
     */
    fun startVoiceCall(act: ContactCallActivity, contact: Contact?) {
        if (contact == null) {
            ThemedToast.show(act, "Contact not found")
            return
        }

        if (contact.voiceOnion.isNullOrEmpty()) {
            ThemedToast.show(act, "${contact.displayName} doesn't have a voice address")
            return
        }

        // The extra keys have to match the ones VoiceCallActivity reads; IS_OUTGOING true marks
        // this side as the caller.
        val intent = Intent(act, VoiceCallActivity::class.java)
        intent.putExtra("CONTACT_ID", contact.id)
        intent.putExtra("CONTACT_NAME", contact.displayName)
        intent.putExtra("VOICE_ONION", contact.voiceOnion)
        intent.putExtra("IS_OUTGOING", true)
        act.startActivity(intent)
    }

    fun showCreateGroupError(act: CreateGroupActivity, e: Exception) {
        ThemedToast.show(act, "Failed to create group: ${e.message}")
    }

    fun setWalletNameInput(act: CreateWalletActivity, walletName: String?) {
        act.walletNameInput.setText(walletName)
    }

    /**
     * The dialog is dismissed before finish so it is not still showing while the activity closes.
     */
    fun dismissAndFinish(dialog: GlassBottomSheetDialog, act: CreateWalletActivity) {
        dialog.dismiss()
        act.finish()
    }

    fun updateGroupChat(act: GroupChatActivity, loadResult: app.tasks.GroupChatCoroutine) {
        val isPendingInvite = loadResult.isPendingInvite
        val canSend = loadResult.canSend
        val messageList = loadResult.messageList

        // The activity keeps its own copy of the pending-invite flag for later checks.
        act.isPendingInvite = isPendingInvite

        // The invite banner is always hidden; the input area reflects the invite state instead
        act.inviteBanner.visibility = View.GONE

        // Show/hide input based on permissions
        val shouldAllowSending = !isPendingInvite && canSend
        act.messageInput.isEnabled = shouldAllowSending
        act.sendButton.isEnabled = shouldAllowSending
        // Disabled controls are also dimmed to 40% opacity, since isEnabled alone may not change
        // how they look.
        act.sendButton.alpha = if (shouldAllowSending) 1.0f else 0.4f
        act.plusButton.isEnabled = shouldAllowSending
        act.plusButton.alpha = if (shouldAllowSending) 1.0f else 0.4f

        // Update input hint for pending invites
        if (isPendingInvite) {
            act.messageInput.hint = "Accept invite to send messages"
        } else if (!canSend) {
            act.messageInput.hint = "Message sending not allowed"
        } else {
            act.messageInput.hint = "Message"
        }

        // Update adapter
        act.messageAdapter.submitList(messageList)

        // Scroll to bottom
        if (messageList.isNotEmpty()) {
            // Posting defers the scroll to a later pass of the main loop, after the list has been
            // handed to the adapter; with 25 messages it scrolls to position 24.
            act.messagesRecyclerView.post {
                act.messagesRecyclerView.scrollToPosition(loadResult.messageList.size - 1)
            }
        }
    }

    fun showDownloadingToast(act: MainActivity, chat: Chat?) {
        // The !! throws NullPointerException if chat is null, so callers must pass a chat.
        ThemedToast.show(act, "Downloading message from ${chat!!.nickname}...")
    }
    fun showDownloadFailed(act: MainActivity, e: Exception) {
        ThemedToast.show(act, "Download failed: ${e.message}")
    }

    fun openDatabase(keyManager: KeyManager, act: MainActivity): VeldaToDatabase {
        // The database is opened with the passphrase supplied by the key manager, so the key
        // manager has to be ready first.
        return VeldaToDatabase.getInstance(act, keyManager.getDatabasePassphrase())
    }
    /**
     * The empty-state view is looked up by id on every call rather than held in a field.
     */
    fun showMessages(messagesRecyclerView: RecyclerView, act: MainActivity) {
        messagesRecyclerView.visibility = View.VISIBLE
        act.findViewById<View>(R.id.messagesEmptyState).visibility = View.GONE
    }

    fun setCurrentWallet(act: MainActivity, wallets: ArrayList<Wallet?>) {
        if (wallets.isEmpty()) return

        // Only the first element is considered, and only when the activity has no current wallet
        // yet; for [null, W] nothing changes even though W is non-null.
        val wallet = wallets.firstOrNull()
        if (wallet != null && act.currentWallet == null) {
            act.currentWallet = wallet
        }
    }

    fun updateWalletIdentity(act: MainActivity, wallet: Wallet?) {
        // The !! throws NullPointerException for a null wallet before the activity is reached.
        act.updateWalletIdentity(wallet!!)
    }

    /**
     * Same empty/non-empty toggle as showCallHistory; an empty list leaves the adapter's old
     * contacts in place behind the hidden list.
     */
    fun updateNewCallContacts(act: NewCallActivity, contacts: List<Contact>) {
        if (contacts.isEmpty()) {
            act.emptyStateText.visibility = View.VISIBLE
            act.contactsRecyclerView.visibility = View.GONE
        } else {
            act.emptyStateText.visibility = View.GONE
            act.contactsRecyclerView.visibility = View.VISIBLE
            act.contactsAdapter.updateContacts(contacts)
        }
    }

    fun showReceiveWallet(act: ReceiveActivity, solanaWallet: Wallet?) {
        // The null branch writes placeholder texts and leaves the chain icon unchanged; a found
        // wallet gets its name, the Solana icon and the address shown via displayAddress.
        if (solanaWallet == null) {
            (act.findViewById<View>(R.id.walletNameText) as TextView).text = "No Wallet"
            (act.findViewById<View>(R.id.depositAddress) as TextView).text = "No Solana wallet found"
        } else {
            (act.findViewById<View>(R.id.walletNameText) as TextView).text = solanaWallet.name
            (act.findViewById<View>(R.id.walletChainIcon) as ImageView).setImageResource(R.drawable.ic_solana)
            act.displayAddress(solanaWallet.solanaAddress)
        }
    }

    fun showTransactionsError(act: RecentTransactionsActivity, e: Exception) {
        // Hides the loading state and shows the empty state so the screen does not stay on the
        // loader after an error.
        act.loadingState.visibility = View.GONE
        act.emptyState.visibility = View.VISIBLE
        ThemedToast.show(act, "Error loading transactions: ${e.message}")
    }

    fun showNoRequestWallet(act: RequestMoneyActivity, tokenType: String?) {
        act.fromWalletNameText.text = "No wallet"
        // A null tokenType appears literally as "null" in the prompt.
        act.fromAddressShort.text = "Set up ${tokenType} wallet"
    }

    fun showRequestSendFailure(act: RequestMoneyActivity, sendResult: Result<String>) {
        // Meant for failed results; on a success result exceptionOrNull is null and the toast
        // would read "Failed to send: null".
        act.sendNowButton.isEnabled = true
        ThemedToast.show(act, "Failed to send: ${sendResult.exceptionOrNull()?.message}")
    }

    fun showRequestWalletSheet(act: RequestMoneyActivity, allWallets: List<Wallet>) {
        // Unlike the accept picker there is no empty check here; populateRequestWallets shows its
        // own placeholder when no Solana wallet qualifies.
        val sheet = GlassBottomSheetDialog(act)
        val v = act.layoutInflater.inflate(R.layout.bottom_sheet_wallet_selector, null)

        val displayMetrics = act.resources.displayMetrics
        val minHeight = (displayMetrics.heightPixels * 0.60).toInt()
        v.minimumHeight = minHeight

        sheet.setContentView(v)
        sheet.behavior.skipCollapsed = true
        sheet.behavior.isHideable = true
        sheet.behavior.isDraggable = true
        sheet.window?.setBackgroundDrawableResource(android.R.color.transparent)
        sheet.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)

        // Expand the sheet once it has been laid out
        v.post {
            (v.parent as? View)?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
        }

        val walletListContainer = v.findViewById<LinearLayout>(R.id.walletListContainer)
        val solanaButton = v.findViewById<View>(R.id.solanaChainButton)

        // Track which wallets we've started fetching balances for
        val walletBalances = mutableMapOf<String?, Boolean>()

        // Add click listeners to chain buttons to re-populate wallet list
        solanaButton.setOnClickListener {
            // Each tap on the Solana button rebuilds the rows and starts a new balance load per
            // row.
            populateRequestWallets(walletListContainer, allWallets, solanaButton, act, walletBalances, sheet)
        }

        // Initially display Solana wallets
        populateRequestWallets(walletListContainer, allWallets, solanaButton, act, walletBalances, sheet)

        sheet.show()
    }

    /**
     * A success with a null value is formatted as 0.0 through formatAmount, while a failure shows
     * the literal "0 SOL", so the two cases may read differently.
     */
    fun updateSolBalance(solBalance: TextView, solBalanceResult: Result<Double?>) {
        solBalance.text = if (solBalanceResult.isSuccess) {
            "${SendActivity.formatAmount(solBalanceResult.getOrNull() ?: 0.0)} SOL"
        } else {
            "0 SOL"
        }
    }

    fun showSendFailure(act: SendMoneyActivity, sendResult: Result<String>) {
        // Re-enabling the send button lets the user retry; a message-less exception shows as
        // "Failed: null".
        act.sendNowButton.isEnabled = true
        ThemedToast.show(act, "Failed: ${sendResult.exceptionOrNull()?.message}")
    }

    /**
     * Mirrors showRequestWalletSheet for the send screen, with its own per-sheet balance map and
     * populateSendWallets.
     */
    fun showSendWalletSheet(act: SendMoneyActivity, allWallets: List<Wallet>) {
        val sheet = GlassBottomSheetDialog(act)
        val v = act.layoutInflater.inflate(R.layout.bottom_sheet_wallet_selector, null)

        val displayMetrics = act.resources.displayMetrics
        val minHeight = (displayMetrics.heightPixels * 0.60).toInt()
        v.minimumHeight = minHeight

        sheet.setContentView(v)
        sheet.behavior.skipCollapsed = true
        sheet.behavior.isHideable = true
        sheet.behavior.isDraggable = true
        sheet.window?.setBackgroundDrawableResource(android.R.color.transparent)
        sheet.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)

        // Expand the sheet once it has been laid out
        v.post {
            (v.parent as? View)?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
        }

        val walletListContainer = v.findViewById<LinearLayout>(R.id.walletListContainer)
        val solanaButton = v.findViewById<View>(R.id.solanaChainButton)

        // Track which wallets we've started fetching balances for
        val walletBalances = mutableMapOf<String?, Boolean>()

        // Add click listeners to chain buttons to re-populate wallet list
        solanaButton.setOnClickListener {
            populateSendWallets(walletListContainer, allWallets, solanaButton, act, walletBalances, sheet)
        }

        // Initially display Solana wallets
        populateSendWallets(walletListContainer, allWallets, solanaButton, act, walletBalances, sheet)

        sheet.show()
    }

    fun renderWalletAndStop(act: WalletActivity, wallet: Wallet) {
        // The refresh indicator is cleared only after the wallet has been rendered.
        act.renderWallet(wallet)
        act.swipeRefreshLayout.isRefreshing = false
    }
    /**
     * This picker sets no minimum height, expansion or transparent backgrounds, and sets its
     * content view only after all rows are added.
     */
    fun showWalletsSheet(act: WalletActivity, wallets: ArrayList<Wallet>) {
        if (wallets.isEmpty()) {
            ThemedToast.show(act, "No wallets found")
            return
        }

        val sheet = GlassBottomSheetDialog(act)
        val v = act.layoutInflater.inflate(R.layout.bottom_sheet_wallet_selector, null)

        val container = v.findViewById<LinearLayout>(R.id.walletListContainer)

        wallets.forEach { wallet ->
            val walletView = act.layoutInflater.inflate(R.layout.item_wallet_selector, container, false)
            walletView.findViewById<TextView>(R.id.walletName).text = wallet.name
            // The balance field here carries the chain label, not an amount.
            walletView.findViewById<TextView>(R.id.walletBalance).text = "Solana"
            // The nullable lookups let the row layout lack an address view, icon or settings
            // button without crashing; missing ones are skipped.
            walletView.findViewById<TextView?>(R.id.walletAddress)?.text = act.shorten(wallet.solanaAddress)
            walletView.findViewById<ImageView?>(R.id.walletIcon)?.setImageResource(R.drawable.ic_solana)

            walletView.findViewById<View?>(R.id.walletSettingsBtn)?.setOnClickListener {
                // Both tap handlers dismiss the sheet before handing the wallet to the activity.
                sheet.dismiss()
                act.openWalletSettings(wallet)
            }
            walletView.setOnClickListener {
                sheet.dismiss()
                act.setCurrentWallet(wallet)
            }
            container.addView(walletView)
        }

        sheet.setContentView(v)
        sheet.show()
    }

    /**
     * Passes the seed straight to the key manager, which builds its state from it.
     */
    fun initializeSeed(keyManager: KeyManager, seed: String) {
        keyManager.initializeFromSeed(seed)
    }
}
