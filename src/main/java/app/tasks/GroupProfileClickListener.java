/*
 * Click listener that passes its dialog, the group profile activity and the clicked view to one of
 * three static handlers on that activity, chosen by kind.
 */
package app.tasks;

import android.view.View;

import com.veldato.GroupProfileActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class GroupProfileClickListener implements View.OnClickListener {
    public final GroupProfileActivity activity;
    public final int kind;
    public final GlassBottomSheetDialog dialog;

    /**
     * The constructor takes the dialog first and the kind last. Kinds 0 and 1 have their own
     * handler, and any other value uses the third.
     */
    public GroupProfileClickListener(GlassBottomSheetDialog dialog, GroupProfileActivity groupProfileActivity, int i) {
        this.kind = i;
        this.dialog = dialog;
        this.activity = groupProfileActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                GroupProfileActivity.k(this.dialog, this.activity, view);
                return;
            case 1:
                GroupProfileActivity.n(this.dialog, this.activity, view);
                return;
            default:
                GroupProfileActivity.y(this.dialog, this.activity, view);
                return;
        }
    }
}
