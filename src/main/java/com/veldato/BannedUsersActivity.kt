/*
 * Loads the group's banned members off the main thread and lists each one with its name, a
 * shortened key and an unban button. Unban asks for confirmation in a GlassDialog. The confirmed
 * choice reaches onBannedUserDialogClick, which runs the unban work in the activity's lifecycle
 * scope with the entry and the group id.
 */
package com.veldato

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityClickListener
import app.tasks.AsyncTaskLambda
import app.tasks.BannedEntry
import app.tasks.BannedMembersLoadTask
import app.tasks.DialogActionListener
import com.veldato.utils.GlassDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** The group's banned members; an admin can unban one. */
class BannedUsersActivity : GroupScreenActivity() {

    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banned_users)
        list = findViewById(R.id.bannedList)
        list.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(4, this))
        loadBanned()
    }

    fun loadBanned() {
        lifecycleScope.launch {
            // BannedMembersLoadTask runs on the IO dispatcher; the list is built afterwards, on
            // the main thread.
            val banned = withContext(Dispatchers.IO) { BannedMembersLoadTask(this@BannedUsersActivity, groupId).run() }
            // The empty-state view shows only when the loaded list has no entries.
            findViewById<View>(R.id.emptyState).visibility = if (banned.isEmpty()) View.VISIBLE else View.GONE
            // A fresh adapter is set on each load and keeps the list it closes over, so a later
            // call to loadBanned replaces the whole list.
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_banned_user, parent, false)) {}

                override fun getItemCount() = banned.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val entry = banned[position]
                    holder.itemView.findViewById<TextView>(R.id.nameText).text = entry.displayName
                    // Only the first 16 characters of the hex key are shown.
                    holder.itemView.findViewById<TextView>(R.id.pubkeyText).text = entry.pubkeyHex.take(16)
                    // The listener is set on every bind, so a recycled row's button refers to the
                    // entry now bound to it.
                    holder.itemView.findViewById<View>(R.id.unbanButton).setOnClickListener { onBannedEntrySelected(this@BannedUsersActivity, entry) }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: BannedUsersActivity, view: View) = activity.finish()

        @JvmStatic
        fun onBannedEntrySelected(activity: BannedUsersActivity, entry: BannedEntry): Any {
            GlassDialog.builder(activity).setTitle("Unban ${entry.displayName}?")
                .setPositiveButton("Unban", DialogActionListener(activity, entry, activity.groupId, 1))
                .setNegativeButton("Cancel", null)
                .create().show()
            return Unit
        }

        /** Unban confirmed. */
        @JvmStatic
        fun onBannedUserDialogClick(activity: BannedUsersActivity, entry: BannedEntry, groupId: String, dialog: DialogInterface, which: Int) {
            // The dialog and the button index are not read; the entry and the group id come from
            // the listener that built the dialog.
            activity.lifecycleScope.launch { AsyncTaskLambda(activity, entry, groupId, 0).invoke(this) }
        }
    }
}
