/*
 * Forwards a click on a bottom-sheet option to one of two ContactOptionsActivity handlers. Both
 * receive the activity, the contact id, the dialog and the clicked view. The constructor used
 * decides which handler runs, since each constructor sets kind itself.
 */
package app.tasks;

import android.view.View;

import com.veldato.ContactOptionsActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class ContactOptionsClickListener implements View.OnClickListener {
    public final int kind;
    public final ContactOptionsActivity activity;
    public final String contactId;
    public final GlassBottomSheetDialog dialog;

    /**
     * Putting the dialog first sets kind 0, which selects the first option handler.
     */
    public ContactOptionsClickListener(GlassBottomSheetDialog dialog, ContactOptionsActivity activity, String contactId) {
        this.kind = 0;
        this.dialog = dialog;
        this.activity = activity;
        this.contactId = contactId;
    }

    /**
     * Putting the activity first sets kind 1, which selects the second option handler. Reordering
     * arguments at a call site silently changes the action.
     */
    public ContactOptionsClickListener(ContactOptionsActivity activity, String contactId, GlassBottomSheetDialog dialog) {
        this.kind = 1;
        this.activity = activity;
        this.contactId = contactId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  {
                ContactOptionsActivity.onSheetFirstOptionClick(activity, contactId, dialog, view);
                return;
            }
            default: {
                ContactOptionsActivity.onSheetSecondOptionClick(activity, contactId, dialog, view);
            }
        }
    }
}
