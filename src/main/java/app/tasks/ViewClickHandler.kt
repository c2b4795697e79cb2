/*
 * Routes clicks from wallet pickers, payment screens and chat message rows to the right handler.
 * The integer kind chooses the branch, and target, payload and extra are cast to that branch's
 * types. Kinds 0, 2 and 4 act inline: they switch the screen to the tapped wallet and close the
 * bottom-sheet dialog. All other kinds pass the three values plus the clicked view to a static
 * handler. A pair of kind and values that don't match throws ClassCastException at click time, not
 * when the listener is built.
 */
package app.tasks

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.veldato.AcceptPaymentActivity
import com.veldato.CreateWalletActivity
import com.veldato.RequestMoneyActivity
import com.veldato.SendActivity
import com.veldato.SendMoneyActivity
import com.veldato.SwapActivity
import com.veldato.adapters.MessageAdapter
import com.veldato.database.entities.Message
import com.veldato.database.entities.PingInbox
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import org.veldato.R

// Shared click listener; kind selects which handler receives the three captured values
class ViewClickHandler(private val target: Any, private val payload: Any, private val extra: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Only the wallet changes here, so any token already chosen stays selected.
                val receiver = target as AcceptPaymentActivity
                val wallet = payload as Wallet
                val dialog = extra as GlassBottomSheetDialog
                receiver.switchToWallet(wallet)
                dialog.dismiss()
            }
            // Here payload is a plain String, the item's value from the dialog list.
            1 -> CreateWalletActivity.onDialogItemClick(target as CreateWalletActivity, payload as String, extra as GlassBottomSheetDialog, view)
            2 -> {
                val receiver = target as RequestMoneyActivity
                val wallet = payload as Wallet
                val dialog = extra as GlassBottomSheetDialog
                // Resets the token to SOL and its icon before switching wallets. This way the
                // payment-type UI is refreshed for SOL first, and then the new wallet is applied.
                receiver.selectedToken = "SOL"
                receiver.currencyIcon.setImageResource(R.drawable.ic_solana)
                receiver.updatePaymentTypeUI()
                receiver.switchToWallet(wallet)
                dialog.dismiss()
            }
            // The two text fields come first and the activity last, the reverse of the other
            // activity branches.
            3 -> SendActivity.onSubmitClick(target as EditText, payload as EditText, extra as SendActivity, view)
            4 -> {
                val receiver = target as SendMoneyActivity
                val wallet = payload as Wallet
                val dialog = extra as GlassBottomSheetDialog
                // Same steps as kind 2, but on the send-money screen.
                receiver.selectedToken = "SOL"
                receiver.currencyIcon.setImageResource(R.drawable.ic_solana)
                receiver.updatePaymentTypeUI()
                receiver.switchToWallet(wallet)
                dialog.dismiss()
            }
            // This branch also gets the dialog, so closing it is left to the handler.
            5 -> SwapActivity.onWalletSelected(target as SwapActivity, payload as Wallet, extra as GlassBottomSheetDialog, view)
            // Kinds 6 to 18 all go to MessageAdapter, with one handler per message row type.
            6 -> MessageAdapter.onPendingMessageClick(target as MessageAdapter, payload as String, extra as MessageAdapter.PendingMessageViewHolder, view)
            // Argument order differs here: the view holder comes first, then the adapter, then the
            // ping entry.
            7 -> MessageAdapter.onPendingPingClick(target as MessageAdapter.PendingMessageViewHolder, payload as MessageAdapter, extra as PingInbox, view)
            // Voice rows, both received and sent, put the message first and the adapter second.
            8 -> MessageAdapter.onVoiceReceivedClick(target as Message, payload as MessageAdapter, extra as MessageAdapter.VoiceReceivedMessageViewHolder, view)
            9 -> MessageAdapter.onPaymentReceivedClick(target as MessageAdapter, payload as Message, extra as MessageAdapter.PaymentReceivedViewHolder, view)
            10 -> MessageAdapter.onImageSentClick(target as MessageAdapter, payload as String, extra as MessageAdapter.ImageSentMessageViewHolder, view)
            // Here extra is the row's selection CheckBox, not a view holder.
            11 -> MessageAdapter.onSelectionCheckBoxClick(target as MessageAdapter, payload as String, extra as CheckBox, view)
            12 -> MessageAdapter.onImageReceivedClick(target as MessageAdapter, payload as String, extra as MessageAdapter.ImageReceivedMessageViewHolder, view)
            13 -> MessageAdapter.onPaymentRequestSentClick(target as MessageAdapter, payload as Message, extra as MessageAdapter.PaymentRequestSentViewHolder, view)
            14 -> MessageAdapter.onReceivedMessageClick(target as MessageAdapter, payload as String, extra as MessageAdapter.ReceivedMessageViewHolder, view)
            15 -> MessageAdapter.onSentMessageClick(target as MessageAdapter, payload as String, extra as MessageAdapter.SentMessageViewHolder, view)
            16 -> MessageAdapter.onPaymentRequestReceivedClick(target as MessageAdapter, payload as Message, extra as MessageAdapter.PaymentRequestReceivedViewHolder, view)
            17 -> MessageAdapter.onPaymentSentClick(target as MessageAdapter, payload as Message, extra as MessageAdapter.PaymentSentViewHolder, view)
            else -> MessageAdapter.onVoiceSentClick(target as Message, payload as MessageAdapter, extra as MessageAdapter.VoiceSentMessageViewHolder, view)
        }
    }
}
