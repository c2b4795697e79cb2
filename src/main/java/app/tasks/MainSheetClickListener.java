/*
 * Click listener for bottom-sheet options that passes the sheet, MainActivity and the clicked view
 * to one of three static handlers chosen by `kind`.
 */
package app.tasks;

import android.view.View;

import com.veldato.MainActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class MainSheetClickListener implements View.OnClickListener {
    public final int kind;
    public final GlassBottomSheetDialog dialog;
    public final MainActivity activity;

    public MainSheetClickListener(GlassBottomSheetDialog glassBottomSheetDialog, MainActivity mainActivity, int kind) {
        this.kind = kind;
        dialog = glassBottomSheetDialog;
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity.onFirstSheetOptionClicked(dialog, activity, view);
                return;
            case 1:
                MainActivity.onSecondSheetOptionClicked(dialog, activity, view);
                return;
            // Every kind except 0 and 1 reaches the third handler.
            default:
                MainActivity.onThirdSheetOptionClicked(dialog, activity, view);
                return;
        }
    }
}
