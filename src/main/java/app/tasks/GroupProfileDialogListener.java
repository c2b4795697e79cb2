/*
 * Forwards a dialog button press to one of two GroupProfileActivity handlers chosen by kind. Each
 * handler gets the captured text along with the dialog and the button index. Kind 0 selects the
 * first handler, and any other value selects the second.
 */
package app.tasks;

import android.content.DialogInterface;

import com.veldato.GroupProfileActivity;

public final class GroupProfileDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GroupProfileActivity activity;
    public final String text;

    /**
     * Unlike several sibling listeners, kind is the last constructor argument here.
     */
    public GroupProfileDialogListener(GroupProfileActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:  {
                GroupProfileActivity.onFirstDialogChoice(activity, text, dialogInterface, i);
                return;
            }
            default: {
                GroupProfileActivity.onSecondDialogChoice(activity, text, dialogInterface, i);
            }
        }
    }
}
