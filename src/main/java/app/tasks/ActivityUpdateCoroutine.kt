/*
 * Overloads of ActivityUpdateCoroutine each perform one suspend step for the screen or service
 * passed in. They write a compressed bitmap to a file, encrypt data with a PIN, re-wrap a seed, or
 * push loaded results into the views and fields of a given activity. The overloads share no state
 * with each other; each reads and writes only the objects it receives. Those that touch views must
 * run on the thread that owns them, as Android requires.
 */
package app.tasks

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.AddGroupMembersActivity
import com.veldato.ContactCallActivity
import com.veldato.CreateGroupActivity
import com.veldato.CreateWalletActivity
import com.veldato.DevicePasswordActivity
import com.veldato.GroupChatActivity
import com.veldato.GroupProfileActivity
import com.veldato.ImportWalletActivity
import com.veldato.RequestMoneyActivity
import com.veldato.SendActivity
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.Contact
import com.veldato.services.ContactCardManager
import com.veldato.utils.ImagePicker
import com.veldato.utils.ThemedToast
import com.veldato.views.AvatarView
import imagerequest.ImageSaveRequest
import imagesave.SaveFailure
import imagesave.SaveSuccess
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.veldato.R

/**
 * Opens the file with append false, so any earlier content is replaced. Returns SaveSuccess, or
 * SaveFailure wrapping an IOException from opening, compressing or flushing; other exceptions
 * propagate to the caller.
 */
suspend fun ActivityUpdateCoroutine(path: String, bitmap: Bitmap, request: ImageSaveRequest) =
    try {
        // use closes the stream even when compress or flush throws.
        FileOutputStream(File(path), false).use { out ->
            bitmap.compress(request.compression.format, request.compression.quality, out)
            out.flush()
        }
        SaveSuccess
    } catch (e: IOException) {
        SaveFailure(e)
    }

/**
 * Returns whatever encryptWithPin returns, with no extra handling here.
 */
suspend fun ActivityUpdateCoroutine(cardManager: ContactCardManager, data: String, pin: String) =
            cardManager.encryptWithPin(data, pin)

/**
 * The sorted copy is stored in allContacts and that same list is given to the adapter, so the
 * field and the adapter stay in step.
 */
suspend fun ActivityUpdateCoroutine(activity: AddGroupMembersActivity, groupId: String?, contacts: List<Contact>) {
                // Sort contacts alphabetically
                activity.allContacts = contacts.sortedBy { it.displayName.lowercase() }

                // Update adapter
                activity.adapter.submitList(activity.allContacts)

                // Only the empty case changes visibility; a non-empty list leaves emptyState and
                // contactsList as they were.
                if (activity.allContacts.isEmpty()) {
                    activity.emptyState.visibility = View.VISIBLE
                    activity.contactsList.visibility = View.GONE
                    // A null or empty groupId gives "No contacts available"; any other value gives
                    // the members message.
                    val emptyMessage = if (!groupId.isNullOrEmpty()) {
                        "All contacts are already members"
                    } else {
                        "No contacts available"
                    }
                    activity.findViewById<TextView>(R.id.emptyMessage).text = emptyMessage
                }
            }

suspend fun ActivityUpdateCoroutine(activity: ContactCallActivity, contact: Contact?, history: List<CallHistory>) {
                    // Set profile photo if available
                    contact?.let {
                        // A null contact or an empty photo string leaves the current picture in
                        // place.
                        if (!it.profilePictureBase64.isNullOrEmpty()) {
                            try {
                                // Malformed Base64 throws and is logged below. Bytes that decode
                                // to no image return null and are skipped without a log.
                                val imageBytes = Base64.decode(it.profilePictureBase64, Base64.NO_WRAP)
                                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                                if (bitmap != null) {
                                    activity.findViewById<ImageView>(R.id.profilePicture).setImageBitmap(bitmap)
                                }
                            } catch (e: Exception) {
                                Log.e("ContactCallActivity", "Failed to decode profile photo", e)
                            }
                        }
                    }

                    val emptyStateText = activity.findViewById<TextView>(R.id.emptyStateText)
                    val historyRecyclerView = activity.findViewById<RecyclerView>(R.id.historyRecyclerView)

                    // Update empty state
                    if (history.isEmpty()) {
                        emptyStateText.visibility = View.VISIBLE
                        historyRecyclerView.visibility = View.GONE
                    } else {
                        emptyStateText.visibility = View.GONE
                        historyRecyclerView.visibility = View.VISIBLE

                        // Submit to adapter
                        val adapter = activity.historyAdapter
                        adapter.updateHistory(history)
                    }
                }

suspend fun ActivityUpdateCoroutine(groupName: String, groupId: String?, activity: CreateGroupActivity) {
            // For example, three selected members produce "Inviting 3 members...", and zero
            // members drop that part.
            val memberCount = activity.selectedMembers.size

            // Show success message with member count
            val successMessage = if (memberCount > 0) {
                "Group '$groupName' created! Inviting $memberCount members..."
            } else {
                "Group '$groupName' created!"
            }

            ThemedToast.show(activity, successMessage)

            // Navigate to group chat
            val intent = Intent(activity, GroupChatActivity::class.java).apply {
                putExtra("group_id", groupId)
                putExtra("group_name", groupName)
            }
            // finish after startActivity removes the creation screen, so Back from the chat does
            // not return to it.
            activity.startActivity(intent)
            activity.finish()
        }

suspend fun ActivityUpdateCoroutine(activity: DevicePasswordActivity, oldPassword: String, newPassword: String) {
            // A false result becomes an exception, so failure reaches the caller's error handling
            // instead of passing silently.
            val rewrapSuccess = activity.keyManager.rewrapSeed(oldPassword, newPassword, true)
            if (!rewrapSuccess) {
                throw Exception("Failed to re-wrap seed with new password")
            }
        }

suspend fun ActivityUpdateCoroutine(activity: CreateWalletActivity, button: View, e: Exception) {
                    // Re-enabling the button lets the user try again. A null exception message
                    // shows as "unknown error".
                    button.isEnabled = true
                    ThemedToast.show(activity, "Failed to create wallet: ${e.message ?: "unknown error"}")
                }

suspend fun ActivityUpdateCoroutine(activity: GroupProfileActivity, iconBase64: String?, groupName: String?) {
                if (!iconBase64.isNullOrEmpty()) {
                    // An empty string or a failed decode leaves the default avatar visible.
                    val bitmap = ImagePicker.decodeBase64ToBitmap(iconBase64)
                    if (bitmap != null) {
                        // Hide AvatarView, show ImageView with custom image
                        activity.findViewById<AvatarView>(R.id.groupAvatarView)?.visibility = View.GONE
                        activity.groupIconImage.visibility = View.VISIBLE
                        // Clearing the tint lets the bitmap show its own colours instead of a
                        // tinted icon.
                        activity.groupIconImage.imageTintList = null
                        activity.groupIconImage.setImageBitmap(bitmap)
                        activity.groupIconImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }

                // Update group name if provided
                if (!groupName.isNullOrEmpty()) {
                    // A null or empty name keeps the title already shown.
                    activity.groupNameTitle.text = groupName
                }
            }

suspend fun ActivityUpdateCoroutine(e: Exception, activity: ImportWalletActivity, button: View) {
                // Shown as a long toast. The button is re-enabled so the import can be retried.
                ThemedToast.showLong(activity, "Import failed: ${e.message ?: "unknown error"}")
                button.isEnabled = true
            }

suspend fun ActivityUpdateCoroutine(activity: RequestMoneyActivity, walletName: String, address: String) {
        activity.fromWalletNameText.text = walletName
        // updatePaymentTypeUI runs after the wallet fields and icon are set.
        activity.fromAddressShort.text = activity.formatAddressShort(address)

        // Set Solana icon
        activity.currencyIcon.setImageResource(R.drawable.ic_solana)

        // Update payment type UI
        activity.updatePaymentTypeUI()
    }

suspend fun ActivityUpdateCoroutine(activity: SendActivity, balanceResult: Result<Double?>, priceResult: Result<Double?>) {
            if (balanceResult.isSuccess) {
                // A success that holds null counts as a 0.0 balance, and that zero is also cached.
                val balance = balanceResult.getOrNull() ?: 0.0
                activity.availableBalance = balance
                activity.saveBalanceToCache(balance)
                activity.findViewById<TextView>(R.id.availableBalance).text =
                    SendActivity.formatBalance(balance) + " SOL"

                // The price is only applied once the balance has loaded
                if (priceResult.isSuccess) {
                    val price = priceResult.getOrNull() ?: 0.0
                    activity.currentTokenPrice = price
                    activity.savePriceToCache(price)
                } else {
                    Log.e("SendActivity", "Failed to load SOL price: ${priceResult.exceptionOrNull()?.message}")
                }
                // If the price failed, this logs whatever currentTokenPrice already held.
                Log.i("SendActivity", "Balance loaded: $balance SOL, currentTokenPrice: ${activity.currentTokenPrice}")
            } else {
                Log.e("SendActivity", "Failed to load balance: ${balanceResult.exceptionOrNull()?.message}")
                // Only the text is reset to "0 SOL". availableBalance and the cache keep their
                // earlier values.
                activity.findViewById<TextView>(R.id.availableBalance).text = "0 SOL"
            }
        }
