package com.veldato

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.util.Base64
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.tasks.DialogActionListener
import app.tasks.FriendRequestReceiver
import app.tasks.FriendRequestRollback
import app.tasks.PersistFriendRequest
import app.tasks.sendFriendRequestPhase1
import com.veldato.crypto.RustBridge
import com.veldato.models.FriendRequest
import com.veldato.models.PendingFriendRequest
import com.veldato.services.ContactCardManager
import com.veldato.services.FriendRequestEnvelope
import com.veldato.services.FriendRequestService
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Adds a friend by their friend address and PIN (or a scanned friend code), and settles requests. */
class AddFriendActivity : BaseActivity() {

    var scannedUsername: String? = null
    var isAutoMode = false
    private val friendRequestReceiver = FriendRequestReceiver(this)

    /**
     * A scanned invite carries the PIN, so it is sent at once and Main's requests tab follows; one that names
     * nobody asks for the friend's name first.
     */
    private val scanInvite = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val invite = result.data?.getStringExtra("SCAN_RESULT") ?: return@registerForActivityResult
        findViewById<EditText>(R.id.cidInput).setText(invite)
        isAutoMode = true
        val request = readInvite()
        if (request.displayName.isNotEmpty()) return@registerForActivityResult sendRequest("")
        val nameInput = EditText(this).apply { hint = "Name" }
        GlassDialog.builder(this).setTitle("Name this friend").setView(nameInput)
            .setPositiveButton("Send", DialogActionListener(nameInput, this, request, 0))
            .setNegativeButton("Cancel", null)
            .create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        val pinBoxes = listOf(R.id.pinBox1, R.id.pinBox2, R.id.pinBox3, R.id.pinBox4, R.id.pinBox5, R.id.pinBox6, R.id.pinBox7, R.id.pinBox8, R.id.pinBox9, R.id.pinBox10)
            .map { findViewById<EditText>(it) }
        intent.getStringExtra("INVITE")?.let { findViewById<EditText>(R.id.cidInput).setText(it) }
        findViewById<View>(R.id.scanButton).setOnClickListener { scanInvite.launch(Intent(this, QRScannerActivity::class.java)) }
        findViewById<View>(R.id.sendButton).setOnClickListener { sendRequest(pinBoxes.joinToString("") { it.text.toString().trim() }) }
        // A request that completes meanwhile takes this screen to Main's contacts.
        val filter = IntentFilter("com.veldato.FRIEND_REQUEST_COMPLETED")
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(friendRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(friendRequestReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(friendRequestReceiver)
        super.onDestroy()
    }

    /**
     * Sends a request to the friend address in cidInput, or to the invite text pasted there
     * ([sl1:][name@]onion[@pin][@exp…]@tok…, as the invite QRs hold it); the PIN is the invite's or the one typed.
     */
    private fun sendRequest(typedPin: String) {
        val invite = readInvite()
        val recipientKey = RustBridge.onionPublicKey(invite.friendRequestOnion) ?: return ThemedToast.show(this, "Enter a valid friend address")
        if (invite.displayName.isNotEmpty()) scannedUsername = invite.displayName
        val pin = invite.pin.ifEmpty { typedPin }
        lifecycleScope.launch {
            sendFriendRequestPhase1(invite.friendRequestOnion, pin.takeIf { it.isNotEmpty() }?.let(FriendRequestEnvelope::pinKey), Base64.encodeToString(recipientKey, Base64.NO_WRAP))
        }
    }

    /** The invite in cidInput; its name and PIN are empty where it has none. */
    private fun readInvite(): FriendRequest {
        val parts = findViewById<EditText>(R.id.cidInput).text.toString().trim().removePrefix("sl1:").split("@")
        val onion = parts.firstOrNull { it.endsWith(".onion") } ?: parts.first()
        val at = parts.indexOf(onion)
        return FriendRequest(if (at > 0) parts.first() else "", onion, parts.drop(at + 1).firstOrNull { it.isNotEmpty() && it.all(Char::isDigit) } ?: "")
    }

    /** Stores the Phase 1 retry row (with the payload the dispatcher resends) under requestId. */
    suspend fun persistPhase1RetryRecord(requestId: String, targetOnion: String, recipientEd25519: String, envelope: FriendRequestEnvelope): Long =
        withContext(Dispatchers.IO) {
            val payload = Base64.encodeToString(ContactCardManager(this@AddFriendActivity).buildPhase1Payload(envelope, recipientEd25519), Base64.NO_WRAP)
            PersistFriendRequest.FriendRequestPhase1Persistence(this@AddFriendActivity, targetOnion, payload, requestId, requestId).invoke(this) as Long
        }

    suspend fun rollbackRetryRecord(requestId: String, retryRecordId: Long) = FriendRequestRollback(this, requestId, retryRecordId).run()

    fun loadPendingFriendRequests(): List<PendingFriendRequest> = FriendRequestService.getInstance(this).pendingRequests()

    suspend fun savePendingFriendRequest(request: PendingFriendRequest) = FriendRequestService.getInstance(this).saveRequest(request)

    companion object {
        @JvmStatic
        fun scrollToBottom(view: android.widget.ScrollView) = view.fullScroll(View.FOCUS_DOWN)

        @JvmStatic
        fun scrollToTop(view: android.widget.ScrollView) = view.fullScroll(View.FOCUS_UP)

        /** Requests are listed newest first. */
        @JvmStatic
        fun requestSelector(request: PendingFriendRequest): Any = -request.timestamp

        /** The name typed for a scanned invite that named nobody; the request then goes out with the invite's PIN. */
        @JvmStatic
        fun onFriendRequestDialogClick(nameInput: EditText, activity: AddFriendActivity, request: FriendRequest, dialog: DialogInterface, which: Int) {
            activity.scannedUsername = nameInput.text.toString().trim().ifEmpty { null }
            activity.sendRequest(request.pin)
        }

        /** DialogButtonClickListener 1: closes the dialog and the screen (no add-friend step shows such a dialog). */
        @JvmStatic
        fun `showDialog$lambda$0`(activity: AddFriendActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.finish()
        }
    }
}
