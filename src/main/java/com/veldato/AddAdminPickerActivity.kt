package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityClickListener
import app.tasks.Candidate
import kotlinx.coroutines.launch
import org.veldato.R

/** Picks the member to make an admin: accepted members who are not admins yet. */
class AddAdminPickerActivity : GroupScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_admin_picker)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(0, this))
        val list = findViewById<RecyclerView>(R.id.candidateList)
        list.layoutManager = LinearLayoutManager(this)
        lifecycleScope.launch {
            val candidates = groupManager.queryMembers(groupId)
                .filter { it.accepted && !it.removed && it.role == "Member" }
                .map { Candidate(it.pubkeyHex, it.displayName.ifEmpty { it.pubkeyHex.take(8) }) }
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_contact, parent, false)) {}

                override fun getItemCount() = candidates.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val candidate = candidates[position]
                    holder.itemView.findViewById<TextView>(R.id.contactName).text = candidate.displayName
                    holder.itemView.setOnClickListener { onCandidateSelected(this@AddAdminPickerActivity, candidate) }
                }
            }
        }
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: AddAdminPickerActivity, view: View) = activity.finish()

        @JvmStatic
        fun onCandidateSelected(activity: AddAdminPickerActivity, candidate: Candidate): Any {
            val intent = Intent(activity, EditAdminRightsActivity::class.java)
            intent.putExtra("group_id", activity.groupId)
            intent.putExtra("member_pubkey_hex", candidate.pubkeyHex)
            intent.putExtra("member_display_name", candidate.displayName)
            activity.startActivity(intent)
            activity.finish()
            return Unit
        }
    }
}
