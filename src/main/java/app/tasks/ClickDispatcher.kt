/*
 * Routes a view click to one of many screen or adapter handlers, chosen by an integer kind that is
 * fixed at construction together with a target and an argument. Each kind casts target and
 * argument to the types it expects and passes them, often with the clicked view, to a static
 * helper or an instance method. Two kinds do their work inline instead. Whoever builds an instance
 * must pair the kind with matching object types, because a mismatch only shows up as a
 * ClassCastException when the click happens.
 */
package app.tasks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.veldato.AddFriendActivity
import com.veldato.ContactOptionsActivity
import com.veldato.CreateWalletActivity
import com.veldato.GroupMembersActivity
import com.veldato.RecentTransactionsActivity
import com.veldato.RequestMoneyActivity
import com.veldato.SendActivity
import com.veldato.SupportComposerActivity
import com.veldato.TransactionDetailActivity
import com.veldato.WalletSettingsActivity
import com.veldato.adapters.ContactAdapter
import com.veldato.adapters.FriendRequestAdapter
import com.veldato.adapters.GroupMemberAdapter
import com.veldato.adapters.GroupMemberItem
import com.veldato.adapters.PhotoPreviewAdapter
import com.veldato.adapters.TransactionAdapter
import com.veldato.database.entities.Contact
import com.veldato.database.entities.VaultItem
import com.veldato.database.entities.Wallet
import com.veldato.models.PendingFriendRequest
import com.veldato.services.SolanaService
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import org.veldato.R

/**
 * Target and argument are untyped, and their roles depend on kind. For kinds 3, 11 and 13 the
 * order is reversed: kinds 3 and 11 take the dialog as target and the activity as argument, and
 * kind 13 takes the signature string as target.
 */
class ClickDispatcher(val target: Any, val kind: Int, val argument: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any kind outside 0 to 20, including a negative one, falls through to the transaction
        // adapter handler, so an unexpected kind ends up casting target to TransactionAdapter.
        when (kind) {
            0 -> AddFriendActivity.addContactAfterVerification(target as AddFriendActivity, argument as PendingFriendRequest, view)
            1 -> (target as BannedUsersAdapter).onUnbanClick(argument as BannedEntry)
            2 -> (target as ContactViewHolder).onPinnedChange(argument as Contact)
            3 -> ContactOptionsActivity.startVoiceCall(target as GlassBottomSheetDialog, argument as ContactOptionsActivity, view)
            4 -> (target as ContactOptionsActivity).showLinkWarning((argument as SharedLink).url)
            5 -> CreateWalletActivity.createWallet(target as CreateWalletActivity, argument as String, view)
            6 -> (target as AdminListAdapter).onActionClick(argument as AdminEntry)
            7 -> GroupMembersActivity.handleRemove(target as GroupMembersActivity, argument as String, view)
            8 -> RecentTransactionsActivity.copyTransactionSignature(target as RecentTransactionsActivity, argument as SolanaService.TransactionInfo, view)
            9 -> RequestMoneyActivity.setupDurationSelector(target as RequestMoneyActivity, argument as GlassBottomSheetDialog, view)
            // Copies the signature to the system clipboard under the label "Transaction Hash" and
            // confirms with a toast. The signature is not checked, so an empty string is copied as
            // it is.
            10 -> { val ctx = target as SendActivity; val signature = argument as String; val clipboardManager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager; val clip = ClipData.newPlainText("Transaction Hash", signature); clipboardManager.setPrimaryClip(clip); ThemedToast.show(ctx, "Transaction hash copied") }
            // Dismisses the sheet first, then empties the recipient address and amount fields, and
            // finally finishes the send screen.
            11 -> { val dialog = target as GlassBottomSheetDialog; val ctx = argument as SendActivity; dialog.dismiss(); ctx.findViewById<EditText>(R.id.recipientAddressInput).setText(""); ctx.findViewById<EditText>(R.id.balanceAmount).setText(""); ctx.finish() }
            12 -> SupportComposerActivity.collectSystemInfo(target as SupportComposerActivity, argument as Spinner, view)
            13 -> { val signature = target as String; TransactionDetailActivity.openOnExplorer(argument as TransactionDetailActivity, signature, view) }
            14 -> (target as VaultItemHolder).onUnlockClick(argument as VaultItem)
            15 -> WalletSettingsActivity.refreshWalletBalance(target as WalletSettingsActivity, argument as Wallet, view)
            16 -> WalletSettingsActivity.createIssuedNFT(target as WalletSettingsActivity, argument as kotlin.jvm.internal.x_2, view)
            17 -> ContactAdapter.handleContactClick(target as ContactAdapter, argument as com.veldato.models.Contact, view)
            18 -> FriendRequestAdapter.handleSentRequestClick(target as FriendRequestAdapter, argument as FriendRequestAdapter.ListItem.SentRequest, view)
            19 -> GroupMemberAdapter.handleMemberClick(target as GroupMemberAdapter, argument as GroupMemberItem, view)
            20 -> PhotoPreviewAdapter.handlePhotoClick(target as PhotoPreviewAdapter, argument as Uri, view)
            else -> TransactionAdapter.handleTransactionClick(target as TransactionAdapter, argument as SolanaService.TransactionInfo, view)
        }
    }
}
