/*
 * Forwards each click to a static HelpActivity handler with the held activity and the clicked
 * view, and the index given at construction fixes which handler runs.
 */
package app.tasks;

import android.view.View;

import com.veldato.HelpActivity;

/**
 * One listener is shared by four HelpActivity views, and caseId chooses the onCreate
 * handler.
 */
public final class HelpClickListener implements View.OnClickListener {
    public final int caseId;
    public final HelpActivity activity;

    public HelpClickListener(HelpActivity helpActivity, int i) {
        this.caseId = i;
        this.activity = helpActivity;
    }

    public final void onClick(View view) {
        // Indexes 0, 1 and 2 are matched exactly, and anything else, including a negative value,
        // runs the fourth handler.
        switch (this.caseId) {
            case 0:
                HelpActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                HelpActivity.onCreate$lambda$1(this.activity, view);
                return;
            case 2:
                HelpActivity.onCreate$lambda$2(this.activity, view);
                return;
            default:
                HelpActivity.onCreate$lambda$3(this.activity, view);
                return;
        }
    }
}
