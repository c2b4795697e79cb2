/*
 * Forwards checked-state changes from GroupPermissionsActivity compound buttons to one of four
 * static onCreate handlers, passing the activity, the button and its new checked state.
 */
package app.tasks;

import android.widget.CompoundButton;

import com.veldato.GroupPermissionsActivity;

public final class GroupPermissionsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseId;
    public final GroupPermissionsActivity activity;

    public GroupPermissionsCheckListener(GroupPermissionsActivity groupPermissionsActivity, int i) {
        this.caseId = i;
        this.activity = groupPermissionsActivity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Indexes 0 to 2 pick their own handler, and every other index, including values above 3
        // and negatives, runs the fourth.
        switch (this.caseId) {
            case 0:
                GroupPermissionsActivity.onCreate$lambda$0(this.activity, compoundButton, z);
                return;
            case 1:
                GroupPermissionsActivity.onCreate$lambda$1(this.activity, compoundButton, z);
                return;
            case 2:
                GroupPermissionsActivity.onCreate$lambda$2(this.activity, compoundButton, z);
                return;
            default:
                GroupPermissionsActivity.onCreate$lambda$3(this.activity, compoundButton, z);
                return;
        }
    }
}
