/*
 * Sends each click on a TransactionsActivity view to a static handler with the held activity and
 * the clicked view, and a given listener calls the same handler every time.
 */
package app.tasks;

import android.view.View;

import com.veldato.TransactionsActivity;

/**
 * One listener is shared by six TransactionsActivity views. caseId is fixed at
 * construction and chooses which onCreate handler runs.
 */
public final class TransactionsClickListener implements View.OnClickListener {
    public final int caseId;
    public final TransactionsActivity activity;

    public TransactionsClickListener(TransactionsActivity transactionsActivity, int i) {
        this.caseId = i;
        this.activity = transactionsActivity;
    }

    public final void onClick(View view) {
        // Indexes 0 through 4 are matched one by one, and 5 along with every value outside 0 to 5
        // reaches the sixth handler. For example, an index of 9 behaves exactly like 5.
        switch (this.caseId) {
            case 0:
                TransactionsActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                TransactionsActivity.onCreate$lambda$1(this.activity, view);
                return;
            case 2:
                TransactionsActivity.onCreate$lambda$2(this.activity, view);
                return;
            case 3:
                TransactionsActivity.onCreate$lambda$3(this.activity, view);
                return;
            case 4:
                TransactionsActivity.onCreate$lambda$4(this.activity, view);
                return;
            default:
                TransactionsActivity.onCreate$lambda$5(this.activity, view);
                return;
        }
    }
}
