/*
 * Gives each of several EditAdminRightsActivity views a click listener that calls a static handler
 * with the stored activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.EditAdminRightsActivity;

/**
 * Routes clicks from three EditAdminRightsActivity views to their onCreate handlers by
 * caseId.
 */
public final class EditAdminRightsClickListener implements View.OnClickListener {
    public final int caseId;
    public final EditAdminRightsActivity activity;

    public EditAdminRightsClickListener(EditAdminRightsActivity editAdminRightsActivity, int i) {
        this.caseId = i;
        this.activity = editAdminRightsActivity;
    }

    public final void onClick(View view) {
        // Values 0 and 1 select the first two handlers, and any other value runs the third, so an
        // out-of-range index never throws here.
        switch (this.caseId) {
            case 0:
                EditAdminRightsActivity.onCreate$lambda$0(this.activity, view);
                return;
            case 1:
                EditAdminRightsActivity.onCreate$lambda$1(this.activity, view);
                return;
            default:
                EditAdminRightsActivity.onCreate$lambda$2(this.activity, view);
                return;
        }
    }
}
