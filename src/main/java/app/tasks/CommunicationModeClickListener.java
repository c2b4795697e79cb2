/*
 * Forwards a click to one of three static handlers on CommunicationModeActivity, passing the
 * stored activity and the clicked view. The index given at construction fixes the handler for the
 * listener's lifetime.
 */
package app.tasks;

import android.view.View;

import com.veldato.CommunicationModeActivity;

/**
 * One listener is shared by three CommunicationModeActivity views, and caseId chooses the
 * onCreate handler.
 */
public final class CommunicationModeClickListener implements View.OnClickListener {
    public final int caseId;
    public final CommunicationModeActivity activity;

    public CommunicationModeClickListener(CommunicationModeActivity communicationModeActivity, int i) {
        this.caseId = i;
        this.activity = communicationModeActivity;
    }

    public final void onClick(View view) {
        // Indexes 0 and 1 map to their own handlers, and any other value, including a negative
        // one, falls to the third.
        switch (this.caseId) {
            case 0:
                CommunicationModeActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                CommunicationModeActivity.onCreate$lambda$1(this.activity, view);
                return;
            default:
                CommunicationModeActivity.onCreate$lambda$2(this.activity, view);
                return;
        }
    }
}
