package app.tasks;

import android.view.View;

import com.veldato.TransferDetailsActivity;

/**
 * One listener is shared by four TransferDetailsActivity views, and caseId picks the
 * onCreate handler.
 */
public final class TransferDetailsClickListener implements View.OnClickListener {
    public final int caseId;
    public final TransferDetailsActivity f$0;

    public TransferDetailsClickListener(TransferDetailsActivity transferDetailsActivity, int i) {
        this.caseId = i;
        this.f$0 = transferDetailsActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                TransferDetailsActivity.onCreate$lambda$0(this.f$0, view);
                return;
            case 1:
                TransferDetailsActivity.onCreate$lambda$1(this.f$0, view);
                return;
            case 2:
                TransferDetailsActivity.onCreate$lambda$2(this.f$0, view);
                return;
            // Index 3 and any other unmatched value run the fourth handler.
            default:
                TransferDetailsActivity.onCreate$lambda$3(this.f$0, view);
                return;
        }
    }
}
