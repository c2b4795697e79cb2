/*
 * Routes clicks on the Tor health screen to TorHealthActivity's static handlers by mode: 0 back, 1
 * restart, any other value refresh, passing along the activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.TorHealthActivity;

public final class TorHealthClickListener implements View.OnClickListener {
   public final int mode;
   public final TorHealthActivity activity;

   public TorHealthClickListener(TorHealthActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            TorHealthActivity.onBackClick(this.activity, view);
            break;
         case 1:
            TorHealthActivity.onRestartClick(this.activity, view);
            break;
         default:
            TorHealthActivity.onRefreshClick(this.activity, view);
      }

   }
}
