/*
 * Shows one member's admin rights as four checkboxes and lets the user promote them with the
 * ticked set, or demote them after a confirmation. The member's name and public key come from
 * intent extras, and the group id comes from GroupScreenActivity. onCreate fills the boxes from
 * GroupMemberRoleLoader2 in lifecycleScope. Promotion calls groupManager.promoteToAdmin and then
 * posts a system message. Demotion is handed to AsyncTaskLambda once the dialog's Remove button is
 * pressed.
 */
package com.veldato

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import app.tasks.DialogActionListener
import app.tasks.EditAdminRightsClickListener
import app.tasks.GroupMemberRoleLoader2
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import org.veldato.R

/** Makes a member an admin with chosen rights, or takes the admin role away. */
class EditAdminRightsActivity : GroupScreenActivity() {

    /**
     * Empty when the extra is missing; the title, toast and system message then show an empty
     * name.
     */
    val targetDisplayName: String by lazy { intent.getStringExtra("member_display_name") ?: "" }
    private val targetPubkeyHex: String by lazy { intent.getStringExtra("member_pubkey_hex") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_admin_rights)
        findViewById<TextView>(R.id.memberNameText).text = targetDisplayName
        findViewById<View>(R.id.saveButton).setOnClickListener(EditAdminRightsClickListener(this, 0))
        findViewById<View>(R.id.demoteButton).setOnClickListener(EditAdminRightsClickListener(this, 1))
        findViewById<View>(R.id.backButton).setOnClickListener(EditAdminRightsClickListener(this, 2))
        // An admin's rights as they stand.
        lifecycleScope.launch {
            // When the loader's second value is null, the boxes keep their layout defaults, and a
            // save then promotes with those.
            GroupMemberRoleLoader2(this@EditAdminRightsActivity, groupId, targetPubkeyHex).load().second?.let { rights ->
                findViewById<CheckBox>(R.id.canAddMembers).isChecked = rights.canAddMembers
                findViewById<CheckBox>(R.id.canRemoveMembers).isChecked = rights.canRemoveMembers
                findViewById<CheckBox>(R.id.canChangeSettings).isChecked = rights.canChangeSettings
                findViewById<CheckBox>(R.id.canAddAdmins).isChecked = rights.canAddAdmins
            }
        }
    }

    companion object {
        /** Promote with the ticked rights, and announce it. */
        @JvmStatic
        fun `onCreate$lambda$0`(activity: EditAdminRightsActivity, view: View) {
            // Positional arguments: the order add members, remove members, change settings, add
            // admins must match AdminRights' constructor, or each right is stored under another's
            // name.
            val rights = CrdtGroupManager.AdminRights(
                activity.findViewById<CheckBox>(R.id.canAddMembers).isChecked,
                activity.findViewById<CheckBox>(R.id.canRemoveMembers).isChecked,
                activity.findViewById<CheckBox>(R.id.canChangeSettings).isChecked,
                activity.findViewById<CheckBox>(R.id.canAddAdmins).isChecked,
            )
            activity.lifecycleScope.launch {
                try {
                    // The announcement is sent only after promoteToAdmin returns, so a failed
                    // promotion announces nothing. A failure in sendSystemMessage also lands in
                    // the catch, after the promotion was already made. The sender falls back to
                    // "Someone" when KeyManager has no username.
                    activity.groupManager.promoteToAdmin(activity.groupId, activity.targetPubkeyHex, rights, null)
                    val me = KeyManager.getInstance(activity).getUsername() ?: "Someone"
                    activity.groupManager.sendSystemMessage(activity.groupId, "$me made ${activity.targetDisplayName} an admin")
                    ThemedToast.show(activity, "${activity.targetDisplayName} is now an admin")
                    activity.finish()
                } catch (e: Exception) {
                    ThemedToast.show(activity, "Failed: ${e.message}")
                }
            }
        }

        @JvmStatic
        fun `onCreate$lambda$1`(activity: EditAdminRightsActivity, view: View) {
            // Cancel passes a null listener, which only dismisses the dialog; Remove goes through
            // DialogActionListener with the key and group id captured at this tap.
            GlassDialog.builder(activity).setTitle("Remove ${activity.targetDisplayName} as admin?")
                .setPositiveButton("Remove", DialogActionListener(activity, activity.targetPubkeyHex, activity.groupId, 3))
                .setNegativeButton("Cancel", null)
                .create().show()
        }

        /** Demotion confirmed. */
        @JvmStatic
        fun onAdminRightsDialogClick(activity: EditAdminRightsActivity, pubkeyHex: String, groupId: String, dialog: DialogInterface, which: Int) {
            // dialog and which go unused; the work runs in lifecycleScope, so it is cancelled if
            // the activity is destroyed first.
            activity.lifecycleScope.launch { AsyncTaskLambda(activity, pubkeyHex, groupId, 10).invoke(this) }
        }

        @JvmStatic
        fun `onCreate$lambda$2`(activity: EditAdminRightsActivity, view: View) = activity.finish()
    }
}
