/*
 * Routes a click on a SendActivity view to one of its static handlers, passing the stored activity
 * and the view that was clicked. Each listener keeps the handler chosen by the index passed at
 * construction.
 */
package app.tasks;

import android.view.View;

import com.veldato.SendActivity;

/**
 * One listener is shared by seven SendActivity views, and caseId picks which onCreate
 * handler runs.
 */
public final class SendClickListener implements View.OnClickListener {
    public final int caseId;
    public final SendActivity activity;

    public SendClickListener(SendActivity sendActivity, int i) {
        this.caseId = i;
        this.activity = sendActivity;
    }

    public final void onClick(View view) {
        // Indexes 0 through 5 each have their own branch, and 6 and every value outside that range
        // run the seventh handler, so no index makes this throw.
        switch (this.caseId) {
            case 0:
                SendActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                SendActivity.onCreate$lambda$1(this.activity, view);
                return;
            case 2:
                SendActivity.onCreate$lambda$2(this.activity, view);
                return;
            case 3:
                SendActivity.onCreate$lambda$3(this.activity, view);
                return;
            case 4:
                SendActivity.onCreate$lambda$4(this.activity, view);
                return;
            case 5:
                SendActivity.onCreate$lambda$5(this.activity, view);
                return;
            default:
                SendActivity.onCreate$lambda$6(this.activity, view);
                return;
        }
    }
}
