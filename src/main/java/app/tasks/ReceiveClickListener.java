/*
 * Sends a click to one of ReceiveActivity's static handlers, chosen by mode: 0 back, 1 copy, 2
 * share, and any other value saves the QR. The activity and the clicked view are passed through
 * unchanged.
 */
package app.tasks;

import android.view.View;

import com.veldato.ReceiveActivity;

public final class ReceiveClickListener implements View.OnClickListener {
   public final int mode;
   public final ReceiveActivity activity;

   public ReceiveClickListener(ReceiveActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            ReceiveActivity.onBackClick(this.activity, view);
            break;
         case 1:
            ReceiveActivity.onCopyClick(this.activity, view);
            break;
         case 2:
            ReceiveActivity.onShareClick(this.activity, view);
            break;
         default:
            ReceiveActivity.onSaveQrClick(this.activity, view);
      }

   }
}
