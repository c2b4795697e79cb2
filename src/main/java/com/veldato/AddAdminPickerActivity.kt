/*
 * Lists the group's admin candidates and opens the admin-rights editor for the chosen one.
 * Candidates load off the main thread through GroupMemberLoader for the inherited groupId. An
 * inline adapter then binds each candidate to a row whose select button passes a Candidate to an
 * ActionCallback.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActionCallback
import app.tasks.ActivityClickListener
import app.tasks.Candidate
import app.tasks.CandidateViewHolder
import app.tasks.GroupMemberLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Picks the member to make an admin: accepted members who are not admins yet (GroupMemberLoader). */
class AddAdminPickerActivity : GroupScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_admin_picker)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(0, this))
        val list = findViewById<RecyclerView>(R.id.candidateList)
        list.layoutManager = LinearLayoutManager(this)
        // The list has no adapter until loading finishes, so it stays empty meanwhile.
        lifecycleScope.launch {
            val candidates = withContext(Dispatchers.IO) { GroupMemberLoader(this@AddAdminPickerActivity, groupId).load() }
            val select = ActionCallback(0, this@AddAdminPickerActivity)
            list.adapter = object : RecyclerView.Adapter<CandidateViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    CandidateViewHolder(layoutInflater.inflate(R.layout.item_candidate, parent, false))

                override fun getItemCount() = candidates.size

                override fun onBindViewHolder(holder: CandidateViewHolder, position: Int) {
                    // Candidates are read by position at bind time; the list does not change once
                    // it is loaded.
                    val candidate = candidates[position]
                    holder.name.text = candidate.name
                    holder.avatar.setName(candidate.name)
                    holder.selectButton.setOnClickListener { select.invoke(Candidate(candidate.pubkeyHex, candidate.name)) }
                }
            }
        }
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: AddAdminPickerActivity, view: View) = activity.finish()

        @JvmStatic
        fun onCandidateSelected(activity: AddAdminPickerActivity, candidate: Candidate): Any {
            // Passes the group id, the member's public key hex and the display name under these
            // string keys; finishing here means back from the editor skips the picker.
            val intent = Intent(activity, EditAdminRightsActivity::class.java)
            intent.putExtra("group_id", activity.groupId)
            intent.putExtra("member_pubkey_hex", candidate.pubkeyHex)
            intent.putExtra("member_display_name", candidate.displayName)
            activity.startActivity(intent)
            activity.finish()
            // Returns Unit as an Any result, matching a callback that expects a value.
            return Unit
        }
    }
}
