package app.tasks;

import android.view.View;

import com.veldato.SwapActivity;

/**
 * One listener is shared by five SwapActivity views, and caseId selects which onCreate
 * handler runs.
 */
public final class SwapClickListener implements View.OnClickListener {
    public final int caseId;
    public final SwapActivity f$0;

    public SwapClickListener(SwapActivity swapActivity, int i) {
        this.caseId = i;
        this.f$0 = swapActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                SwapActivity.onCreate$lambda$0(this.f$0, view);
                return;
            case 1:
                SwapActivity.onCreate$lambda$1(this.f$0, view);
                return;
            case 2:
                SwapActivity.onCreate$lambda$2(this.f$0, view);
                return;
            case 3:
                SwapActivity.onCreate$lambda$3(this.f$0, view);
                return;
            // Index 4 and every unmatched value run the last handler.
            default:
                SwapActivity.onCreate$lambda$4(this.f$0, view);
                return;
        }
    }
}
