/*
 * Passes a click from a SwapActivity view to one of five static handlers, along with the stored
 * activity and the view itself.
 */
package app.tasks;

import android.view.View;

import com.veldato.SwapActivity;

/**
 * One listener is shared by five SwapActivity views, and caseId selects which onCreate
 * handler runs.
 */
public final class SwapClickListener implements View.OnClickListener {
    public final int caseId;
    public final SwapActivity activity;

    public SwapClickListener(SwapActivity swapActivity, int i) {
        this.caseId = i;
        this.activity = swapActivity;
    }

    public final void onClick(View view) {
        // Indexes 0 to 3 pick their own handler, and any other value, such as 4 or -1, runs the
        // last one, so no index makes this throw.
        switch (this.caseId) {
            case 0:
                SwapActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                SwapActivity.onCreate$lambda$1(this.activity, view);
                return;
            case 2:
                SwapActivity.onCreate$lambda$2(this.activity, view);
                return;
            case 3:
                SwapActivity.onCreate$lambda$3(this.activity, view);
                return;
            default:
                SwapActivity.onCreate$lambda$4(this.activity, view);
                return;
        }
    }
}
