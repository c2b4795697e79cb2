/*
 * Forwards clicks to one of five SecurityModeActivity handlers chosen by $callbackId, passing the
 * activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.SecurityModeActivity;

public final class SecurityModeClickListener implements View.OnClickListener {
    public final int $callbackId;
    public final SecurityModeActivity $onLogCallback;

    public SecurityModeClickListener(SecurityModeActivity securityModeActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = securityModeActivity;
    }

    @Override
    public final void onClick(View view) {
        // Ids do not follow the handlers' lambda numbers: for example, id 1 calls
        // onCreate$lambda$2 and id 3 calls onCreate$lambda$1. Check this table before reusing an
        // id.
        switch (this.$callbackId) {
            case 0:
                SecurityModeActivity.setupClickHandlers$lambda$5(this.$onLogCallback, view);
                return;
            case 1:
                SecurityModeActivity.onCreate$lambda$2(this.$onLogCallback, view);
                return;
            case 2:
                SecurityModeActivity.onCreate$lambda$4(this.$onLogCallback, view);
                return;
            case 3:
                SecurityModeActivity.onCreate$lambda$1(this.$onLogCallback, view);
                return;
            // Any id of 4 or more, or a negative one, ends up here.
            default:
                SecurityModeActivity.onCreate$lambda$7(this.$onLogCallback, view);
                return;
        }
    }
}
