package app.tasks;

import android.view.View;

import com.veldato.SwapActivity;
import com.veldato.utils.GlassBottomSheetDialog;

/**
 * One click listener serves two bottom-sheet buttons. caseId picks the handler, and both
 * handlers receive the same dialog and activity.
 */
public final class SwapDialogClickListener implements View.OnClickListener {
    public final int caseId;
    public final GlassBottomSheetDialog dialog;
    public final SwapActivity activity;

    public SwapDialogClickListener(GlassBottomSheetDialog glassBottomSheetDialog, SwapActivity swapActivity, int i) {
        this.caseId = i;
        this.dialog = glassBottomSheetDialog;
        this.activity = swapActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                SwapActivity.showBottomSheet$lambda$0(this.dialog, this.activity, view);
                return;
            // Every value other than 0 lands here, so a wrong index silently runs the second
            // handler.
            default:
                SwapActivity.showBottomSheet$lambda$1(this.dialog, this.activity, view);
                return;
        }
    }
}
