/*
 * Lists the group's owner and admins. When the loader says this user may promote, it shows an add
 * button and lets admin rows open EditAdminRightsActivity. The list and the canPromote flag are
 * reloaded on IO in every onResume, so changes made on the rights or picker screens show on
 * return.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActionCallback
import app.tasks.AdminEntry
import app.tasks.AdminListAdapter
import app.tasks.GroupAdminsLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** The group's owner and admins; whoever may promote can add an admin or change an admin's rights. */
class GroupAdminsActivity : GroupScreenActivity() {

    private val adapter = AdminListAdapter(ActionCallback(6, this))
    /**
     * False until the first load completes, so taps made before then open nothing.
     */
    private var canPromote = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_admins)
        findViewById<RecyclerView>(R.id.adminsList).apply { layoutManager = LinearLayoutManager(this@GroupAdminsActivity); adapter = this@GroupAdminsActivity.adapter }
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.addAdminButton).setOnClickListener {
            startActivity(Intent(this, AddAdminPickerActivity::class.java).putExtra("group_id", groupId))
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val (entries, promote) = withContext(Dispatchers.IO) { GroupAdminsLoader(this@GroupAdminsActivity, groupId).load() }
            canPromote = promote
            findViewById<View>(R.id.addAdminButton).visibility = if (promote) View.VISIBLE else View.GONE
            // The whole list is replaced, so notifyDataSetChanged redraws every row.
            adapter.items = entries
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        /** An admin's row opens their rights (the owner's does not), for whoever may promote. */
        @JvmStatic
        fun onAdminEntrySelected(activity: GroupAdminsActivity, entry: AdminEntry): Any {
            // Rows whose role is "Owner" never open the editor, and no row opens it when promoting
            // is not allowed.
            if (!activity.canPromote || entry.role == "Owner") return Unit
            activity.startActivity(
                Intent(activity, EditAdminRightsActivity::class.java).putExtra("group_id", activity.groupId)
                    .putExtra("member_pubkey_hex", entry.pubkeyHex).putExtra("member_display_name", entry.displayName)
            )
            return Unit
        }
    }
}
