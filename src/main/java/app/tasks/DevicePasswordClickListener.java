/*
 * Forwards a view click to one of DevicePasswordActivity's static handlers: mode 0 continue, mode
 * 1 back, any other value skip. The activity and the clicked view are passed on unchanged.
 */
package app.tasks;

import android.view.View;

import com.veldato.DevicePasswordActivity;

public final class DevicePasswordClickListener implements View.OnClickListener {
   public final int mode;
   public final DevicePasswordActivity activity;

   public DevicePasswordClickListener(DevicePasswordActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            DevicePasswordActivity.onContinueClick(this.activity, view);
            break;
         case 1:
            DevicePasswordActivity.onBackClick(this.activity, view);
            break;
         default:
            DevicePasswordActivity.onSkipClick(this.activity, view);
      }

   }
}
