/*
 * Forwards dialog button clicks to one of two static ChatActivity handlers, passing the activity,
 * the dialog and the button index.
 */
package app.tasks;

import android.content.DialogInterface;

import com.veldato.ChatActivity;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChatActivity activity;

    public ChatDialogClickListener(ChatActivity chatActivity, int kind) {
        this.kind = kind;
        activity = chatActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                ChatActivity.onFirstDialogChoiceClicked(activity, dialogInterface, i);
                return;
            // Any kind other than 0 reaches the second handler.
            default:
                ChatActivity.onSecondDialogChoiceClicked(activity, dialogInterface, i);
                return;
        }
    }
}
