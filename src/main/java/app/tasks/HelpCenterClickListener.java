/*
 * Sends a click on a HelpCenterActivity view to one of two static handlers, with the stored
 * activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.HelpCenterActivity;

public final class HelpCenterClickListener implements View.OnClickListener {
    public final int caseId;
    public final HelpCenterActivity activity;

    public HelpCenterClickListener(HelpCenterActivity helpCenterActivity, int i) {
        this.caseId = i;
        this.activity = helpCenterActivity;
    }

    public final void onClick(View view) {
        // Only index 0 reaches the first handler, and any other value runs the second.
        switch (this.caseId) {
            case 0:
                HelpCenterActivity.onCreate$lambda$0(this.activity, view);
                return;
            default:
                HelpCenterActivity.onCreate$lambda$1(this.activity, view);
                return;
        }
    }
}
