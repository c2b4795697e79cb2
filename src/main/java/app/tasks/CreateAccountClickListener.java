/*
 * Forwards each click to a static CreateAccountActivity handler with the held activity and the
 * clicked view, and the index given at construction fixes which handler runs.
 */
package app.tasks;

import android.view.View;

import com.veldato.CreateAccountActivity;

/**
 * One listener is shared by three CreateAccountActivity views, and caseId selects the
 * handler.
 */
public final class CreateAccountClickListener implements View.OnClickListener {
    public final int caseId;
    public final CreateAccountActivity activity;

    public CreateAccountClickListener(CreateAccountActivity createAccountActivity, int i) {
        this.caseId = i;
        this.activity = createAccountActivity;
    }

    public final void onClick(View view) {
        // Only 0 and 1 are matched exactly, so every other index, such as 2 or -1, runs the third
        // handler.
        switch (this.caseId) {
            case 0:
                CreateAccountActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                CreateAccountActivity.onCreate$lambda$1(this.activity, view);
                return;
            default:
                CreateAccountActivity.onCreate$lambda$2(this.activity, view);
                return;
        }
    }
}
