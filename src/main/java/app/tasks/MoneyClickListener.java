/*
 * Click listener for options on a money bottom sheet. It passes the sheet, the host activity, a
 * fixed amount and the clicked view to a static handler on the request or send screen, chosen by
 * `kind`.
 */
package app.tasks;

import android.view.View;

import com.veldato.RequestMoneyActivity;
import com.veldato.SendMoneyActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class MoneyClickListener implements View.OnClickListener {
    public final int kind;
    public final GlassBottomSheetDialog dialog;
    /**
     * Kept under the shared g.m_2 type and cast per kind. Kinds 0 and 1 need a
     * RequestMoneyActivity and all others a SendMoneyActivity, otherwise the click throws
     * ClassCastException.
     */
    public final g.m_2 activity;
    /**
     * Captured at construction, so every click passes this same amount.
     */
    public final double amount;

    public MoneyClickListener(GlassBottomSheetDialog glassBottomSheetDialog, g.m_2 hostActivity, double d, int kind) {
        this.kind = kind;
        dialog = glassBottomSheetDialog;
        activity = hostActivity;
        amount = d;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                RequestMoneyActivity.onFirstSheetOptionClicked(dialog, (RequestMoneyActivity) activity, amount, view);
                return;
            case 1:
                RequestMoneyActivity.onSecondSheetOptionClicked(dialog, (RequestMoneyActivity) activity, amount, view);
                return;
            default:
                SendMoneyActivity.onSheetOptionClicked(dialog, (SendMoneyActivity) activity, amount, view);
                return;
        }
    }
}
