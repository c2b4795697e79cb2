package com.veldato

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.AddGroupMembersJob
import app.tasks.SendFailureNotifier
import app.tasks.SendGroupMessageCoroutine
import app.tasks.broadcastGroupOp
import app.tasks.groupChatActionTask
import app.tasks.loadGroupMessages
import app.tasks.loadGroupContacts
import app.tasks.updateMemberCount
import com.veldato.database.entities.Contact
import com.veldato.ui.adapters.GroupChatMessage
import com.veldato.ui.adapters.GroupMessageAdapter
import com.veldato.views.AvatarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** A group's conversation: its messages and notices, and the composer (closed while the invite is pending). */
class GroupChatActivity : GroupScreenActivity() {

    var isPendingInvite = false
    var myPubkeyHex: String? = null
    lateinit var inviteBanner: View
    lateinit var acceptInviteButton: TextView
    lateinit var messageInput: EditText
    lateinit var sendButton: View
    lateinit var plusButton: View
    lateinit var messagesRecyclerView: RecyclerView
    lateinit var memberCountText: TextView
    lateinit var groupAvatar: AvatarView
    val messageAdapter = GroupMessageAdapter({}, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat)
        inviteBanner = findViewById(R.id.inviteBanner)
        acceptInviteButton = findViewById(R.id.acceptInviteButton)
        acceptInviteButton.setOnClickListener {
            acceptInviteButton.isEnabled = false
            lifecycleScope.launch { groupChatActionTask(0, groupId, this@GroupChatActivity) }
        }
        messageInput = findViewById(R.id.messageInput)
        sendButton = findViewById(R.id.sendButton)
        plusButton = findViewById(R.id.plusButton)
        plusButton.setOnClickListener { lifecycleScope.launch { loadGroupContacts(this@GroupChatActivity) } }
        memberCountText = findViewById(R.id.memberCountText)
        groupAvatar = findViewById(R.id.groupAvatar)
        messagesRecyclerView = findViewById(R.id.messagesRecyclerView)
        messagesRecyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        messagesRecyclerView.adapter = messageAdapter
        findViewById<TextView>(R.id.groupNameText).text = intent.getStringExtra("group_name") ?: ""
        groupAvatar.setName(intent.getStringExtra("group_name"))
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.groupNameText).setOnClickListener {
            startActivity(Intent(this, GroupProfileActivity::class.java).putExtra("group_id", groupId).putExtra("group_name", intent.getStringExtra("group_name")))
        }
        sendButton.setOnClickListener { send() }
        listenForGroupMessages()
        loadMessages()
        refreshMemberCount()
    }

    /**
     * The header is taken again whenever the chat shows, as the profile opened from it renames the group and sets its icon;
     * what the chat listed while covered is read.
     */
    override fun onResume() {
        super.onResume()
        loadHeader()
        lifecycleScope.launch(Dispatchers.IO) { database.groupDao().clearUnreadCount(groupId) }
    }

    /** The group's name and icon as its row has them. */
    fun loadHeader() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { database.groupDao().getGroupById(groupId) }?.name?.takeIf { it.isNotEmpty() }?.let { name ->
                findViewById<TextView>(R.id.groupNameText).text = name
                groupAvatar.setName(name)
            }
            // The header shows the group's icon once it has one.
            groupChatActionTask(2, groupId, this@GroupChatActivity)
        }
    }

    private val groupMessageReceiver by lazy { app.tasks.GroupMessageReceiver(this) }

    /** Registered while the chat exists, so a chat that another screen covers still follows its group. */
    private fun listenForGroupMessages() {
        val filter = IntentFilter("com.veldato.NEW_GROUP_MESSAGE")
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(groupMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(groupMessageReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(groupMessageReceiver)
        super.onDestroy()
    }

    fun loadMessages() {
        // Messages that come while the chat is in front are read as they show.
        val shown = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
        lifecycleScope.launch {
            if (shown) withContext(Dispatchers.IO) { database.groupDao().clearUnreadCount(groupId) }
            loadGroupMessages(this@GroupChatActivity, groupId)
            acceptInviteButton.visibility = if (isPendingInvite) View.VISIBLE else View.GONE
        }
    }

    /** Invites the contacts (the member cap was checked). */
    fun addMembersToGroupInternal(groupId: String, members: List<Contact>) {
        lifecycleScope.launch { AddGroupMembersJob(1, this@GroupChatActivity, members, groupId).run() }
    }

    fun refreshMemberCount() {
        lifecycleScope.launch { updateMemberCount(this@GroupChatActivity, groupId) }
    }

    private fun send() {
        val text = messageInput.text.toString().trim()
        if (text.isEmpty()) return
        messageInput.setText("")
        lifecycleScope.launch {
            try {
                val (op, _, manager) = withContext(Dispatchers.IO) { SendGroupMessageCoroutine(this@GroupChatActivity, groupId, text).invoke(this) }
                loadMessages()
                withContext(Dispatchers.IO) { broadcastGroupOp(manager, groupId, op, "Message") }
            } catch (e: Exception) {
                SendFailureNotifier(this@GroupChatActivity, e, true, text).run()
            }
        }
    }

    companion object {
        /** Messages are ordered by time. */
        @JvmStatic
        fun messageSelector(message: GroupChatMessage): Any = message.timestamp

        /** A message's identity in the list. */
        @JvmStatic
        fun messageKeySelector(message: GroupChatMessage): Any = message.messageId

        /** A text picked for the message (from a picker or keyboard) goes into the input. */
        @JvmStatic
        fun handleTextResult(activity: GroupChatActivity, text: String): Any {
            activity.messageInput.append(text)
            return Unit
        }
    }
}
