package app.tasks;

import android.view.View;

import com.veldato.CommunicationModeActivity;

/**
 * One listener is shared by three CommunicationModeActivity views, and caseId chooses the
 * onCreate handler.
 */
public final class CommunicationModeClickListener implements View.OnClickListener {
    public final int caseId;
    public final CommunicationModeActivity f$0;

    public CommunicationModeClickListener(CommunicationModeActivity communicationModeActivity, int i) {
        this.caseId = i;
        this.f$0 = communicationModeActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                CommunicationModeActivity.onCreate$lambda$0(this.f$0, view);
                return;
            case 1:
                CommunicationModeActivity.onCreate$lambda$1(this.f$0, view);
                return;
            // Index 2 and any unmatched value run the third handler.
            default:
                CommunicationModeActivity.onCreate$lambda$2(this.f$0, view);
                return;
        }
    }
}
