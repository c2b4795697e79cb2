/*
 * Hands a click on a TransferDetailsActivity view to one of four static handlers, passing the
 * stored activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.TransferDetailsActivity;

/**
 * One listener is shared by four TransferDetailsActivity views, and caseId picks the
 * onCreate handler.
 */
public final class TransferDetailsClickListener implements View.OnClickListener {
    public final int caseId;
    public final TransferDetailsActivity activity;

    public TransferDetailsClickListener(TransferDetailsActivity transferDetailsActivity, int i) {
        this.caseId = i;
        this.activity = transferDetailsActivity;
    }

    public final void onClick(View view) {
        // Indexes 0, 1 and 2 are matched directly, and 3 and any other value run the fourth
        // handler, so -1 behaves like 3.
        switch (this.caseId) {
            case 0:
                TransferDetailsActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                TransferDetailsActivity.onCreate$lambda$1(this.activity, view);
                return;
            case 2:
                TransferDetailsActivity.onCreate$lambda$2(this.activity, view);
                return;
            default:
                TransferDetailsActivity.onCreate$lambda$3(this.activity, view);
                return;
        }
    }
}
