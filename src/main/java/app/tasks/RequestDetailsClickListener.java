/*
 * Forwards each click from RequestDetailsActivity views to a static handler, handing over the held
 * activity and the clicked view. The index given to the constructor fixes which handler a listener
 * calls.
 */
package app.tasks;

import android.view.View;

import com.veldato.RequestDetailsActivity;

/**
 * One listener is shared by five RequestDetailsActivity views, and caseId chooses the
 * onCreate handler.
 */
public final class RequestDetailsClickListener implements View.OnClickListener {
    public final int caseId;
    public final RequestDetailsActivity activity;

    public RequestDetailsClickListener(RequestDetailsActivity requestDetailsActivity, int i) {
        this.caseId = i;
        this.activity = requestDetailsActivity;
    }

    public final void onClick(View view) {
        // Indexes 0 to 3 are matched one by one, and any other value, such as 4, 7 or -1, runs the
        // fifth handler.
        switch (this.caseId) {
            case 0:
                RequestDetailsActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                RequestDetailsActivity.onCreate$lambda$1(this.activity, view);
                return;
            case 2:
                RequestDetailsActivity.onCreate$lambda$2(this.activity, view);
                return;
            case 3:
                RequestDetailsActivity.onCreate$lambda$3(this.activity, view);
                return;
            default:
                RequestDetailsActivity.onCreate$lambda$4(this.activity, view);
                return;
        }
    }
}
