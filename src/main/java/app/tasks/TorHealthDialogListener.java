/*
 * Dialog button listener for TorHealthActivity: mode 0 calls the confirm handler and any other
 * mode the cancel handler, passing the activity, the dialog and the pressed button's which code
 * unchanged.
 */
package app.tasks;

import android.content.DialogInterface;

import com.veldato.TorHealthActivity;

public final class TorHealthDialogListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final TorHealthActivity activity;

   public TorHealthDialogListener(TorHealthActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.mode) {
         case 0:
            TorHealthActivity.onConfirmClick(this.activity, dialog, which);
            break;
         default:
            TorHealthActivity.onCancelClick(this.activity, dialog, which);
      }

   }
}
