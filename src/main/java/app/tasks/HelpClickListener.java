package app.tasks;

import android.view.View;

import com.veldato.HelpActivity;

/**
 * One listener is shared by four HelpActivity views, and caseId chooses the onCreate
 * handler.
 */
public final class HelpClickListener implements View.OnClickListener {
    public final int caseId;
    public final HelpActivity f$0;

    public HelpClickListener(HelpActivity helpActivity, int i) {
        this.caseId = i;
        this.f$0 = helpActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                HelpActivity.onCreate$lambda$0(this.f$0, view);
                return;
            case 1:
                HelpActivity.onCreate$lambda$1(this.f$0, view);
                return;
            case 2:
                HelpActivity.onCreate$lambda$2(this.f$0, view);
                return;
            // Index 3 and every unmatched value run the fourth handler.
            default:
                HelpActivity.onCreate$lambda$3(this.f$0, view);
                return;
        }
    }
}
