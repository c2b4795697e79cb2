/*
 * Forwards a click to RestoreAccountActivity: mode 0 runs the restore handler and any other mode
 * runs the back handler, each given the activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.RestoreAccountActivity;

public final class RestoreClickListener implements View.OnClickListener {
   public final int mode;
   public final RestoreAccountActivity activity;

   public RestoreClickListener(RestoreAccountActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            RestoreAccountActivity.onRestoreClick(this.activity, view);
            break;
         default:
            RestoreAccountActivity.onBackClick(this.activity, view);
      }

   }
}
