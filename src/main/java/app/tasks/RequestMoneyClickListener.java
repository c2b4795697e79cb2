/*
 * Routes clicks on the request-money screen to static RequestMoneyActivity handlers by a code set
 * at construction: 0 send, 1 copy, 2 share, 3 amount, 4 cancel, 5 confirm, and any other value
 * back. Each button must get its own listener with the matching code, because an unknown code does
 * not fail but runs the back handler.
 */
package app.tasks;

import android.view.View;

import com.veldato.RequestMoneyActivity;

public final class RequestMoneyClickListener implements View.OnClickListener {
    public final int action;
    public final RequestMoneyActivity activity;

    public RequestMoneyClickListener(RequestMoneyActivity requestMoneyActivity, int n) {
        this.action = n;
        this.activity = requestMoneyActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.action;
        RequestMoneyActivity requestMoneyActivity = this.activity;
        switch (n) {
            default: {
                RequestMoneyActivity.onBackClicked(requestMoneyActivity, view);
                return;
            }
            case 5: {
                RequestMoneyActivity.onConfirmClicked(requestMoneyActivity, view);
                return;
            }
            case 4: {
                RequestMoneyActivity.onCancelClicked(requestMoneyActivity, view);
                return;
            }
            case 3: {
                RequestMoneyActivity.onAmountClicked(requestMoneyActivity, view);
                return;
            }
            case 2: {
                RequestMoneyActivity.onShareClicked(requestMoneyActivity, view);
                return;
            }
            case 1: {
                RequestMoneyActivity.onCopyClicked(requestMoneyActivity, view);
                return;
            }
            case 0: 
        }
        RequestMoneyActivity.onSendClicked(requestMoneyActivity, view);
    }
}
