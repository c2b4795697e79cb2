/*
 * Stateless dialog listener that passes the dialog and button index straight to a static
 * ChatActivity handler.
 */
package app.tasks;

import android.content.DialogInterface;

import com.veldato.ChatActivity;

public final class ChatDialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChatActivity.onDialogChoiceClicked(dialogInterface, i);
    }
}
