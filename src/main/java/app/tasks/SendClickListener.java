package app.tasks;

import android.view.View;

import com.veldato.SendActivity;

/**
 * One listener is shared by seven SendActivity views, and caseId picks which onCreate
 * handler runs.
 */
public final class SendClickListener implements View.OnClickListener {
    public final int caseId;
    public final SendActivity f$0;

    public SendClickListener(SendActivity sendActivity, int i) {
        this.caseId = i;
        this.f$0 = sendActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                SendActivity.onCreate$lambda$0(this.f$0, view);
                return;
            case 1:
                SendActivity.onCreate$lambda$1(this.f$0, view);
                return;
            case 2:
                SendActivity.onCreate$lambda$2(this.f$0, view);
                return;
            case 3:
                SendActivity.onCreate$lambda$3(this.f$0, view);
                return;
            case 4:
                SendActivity.onCreate$lambda$4(this.f$0, view);
                return;
            case 5:
                SendActivity.onCreate$lambda$5(this.f$0, view);
                return;
            // Index 6 and any unmatched value run the seventh handler.
            default:
                SendActivity.onCreate$lambda$6(this.f$0, view);
                return;
        }
    }
}
