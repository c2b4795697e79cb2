/*
 * Forwards a click inside a bottom sheet to one of two SendMoneyActivity handlers. Both receive
 * the activity, the dialog and the clicked view. The handler is chosen by which constructor was
 * used, since each sets kind itself.
 */
package app.tasks;

import android.view.View;

import com.veldato.SendMoneyActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class SendMoneyClickListener implements View.OnClickListener {
    public final int kind;
    public final SendMoneyActivity activity;
    public final GlassBottomSheetDialog dialog;

    /**
     * Putting the dialog first sets kind 0 and selects the first button handler.
     */
    public SendMoneyClickListener(GlassBottomSheetDialog dialog, SendMoneyActivity activity) {
        this.kind = 0;
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Putting the activity first sets kind 1 and selects the second button handler. Swapping the
     * argument order at a call site changes the action.
     */
    public SendMoneyClickListener(SendMoneyActivity activity, GlassBottomSheetDialog dialog) {
        this.kind = 1;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  {
                SendMoneyActivity.onSheetFirstButtonClick(activity, dialog, view);
                return;
            }
            default: {
                SendMoneyActivity.onSheetSecondButtonClick(activity, dialog, view);
            }
        }
    }
}
