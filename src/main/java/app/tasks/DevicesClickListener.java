/*
 * Forwards a click to one of three DevicesActivity handlers chosen by $callbackId, passing the
 * activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.DevicesActivity;

public final class DevicesClickListener implements View.OnClickListener {
    public final int $callbackId;
    public final DevicesActivity $onLogCallback;

    public DevicesClickListener(DevicesActivity devicesActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = devicesActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$callbackId) {
            case 0:
                DevicesActivity.onCreate$lambda$0(this.$onLogCallback, view);
                return;
            case 1:
                DevicesActivity.onCreate$lambda$1(this.$onLogCallback, view);
                return;
            // Every id other than 0 and 1 lands here.
            default:
                DevicesActivity.onCreate$lambda$2(this.$onLogCallback, view);
                return;
        }
    }
}
