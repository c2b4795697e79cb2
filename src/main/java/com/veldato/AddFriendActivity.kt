package com.veldato

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.veldato.models.PendingFriendRequest
import com.veldato.services.FriendRequestService
import org.veldato.R

/** Adds a friend by their friend address and PIN (or a scanned friend code), and settles requests. */
class AddFriendActivity : BaseActivity() {

    var scannedUsername: String? = null
    var isAutoMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
    }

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

        /** Cancel a request confirmed: it leaves the list. */
        @JvmStatic
        fun `showDialog$lambda$0`(activity: AddFriendActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.finish()
        }
    }
}
