/*
 * Sends clicks to one of two DuressPinActivity handlers, passing the activity and the clicked
 * view.
 */
package app.tasks;

import android.view.View;

import com.veldato.DuressPinActivity;

public final class DuressPinClickListener implements View.OnClickListener {
    public final int $callbackId;
    public final DuressPinActivity $onLogCallback;

    public DuressPinClickListener(DuressPinActivity duressPinActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = duressPinActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only id 0 reaches onCreate$lambda$1; every other id, not just 1, reaches
        // onCreate$lambda$5.
        if (this.$callbackId != 0) {
            DuressPinActivity.onCreate$lambda$5(this.$onLogCallback, view);
        } else {
            DuressPinActivity.onCreate$lambda$1(this.$onLogCallback, view);
        }
    }
}
