/*
 * Forwards clicks to one of four WalletIdentityActivity handlers selected by $callbackId, passing
 * the activity and the clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.WalletIdentityActivity;

public final class WalletClickListener2 implements View.OnClickListener {
    public final int $callbackId;
    public final WalletIdentityActivity $onLogCallback;

    public WalletClickListener2(WalletIdentityActivity walletIdentityActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = walletIdentityActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$callbackId) {
            case 0:
                WalletIdentityActivity.onCreate$lambda$2(this.$onLogCallback, view);
                return;
            case 1:
                WalletIdentityActivity.onCreate$lambda$6(this.$onLogCallback, view);
                return;
            case 2:
                // Id 2 is the only case that calls an initializeUI handler; ids 0 and 1, and any
                // id above 2, call onCreate handlers.
                WalletIdentityActivity.initializeUI$lambda$5(this.$onLogCallback, view);
                return;
            default:
                WalletIdentityActivity.onCreate$lambda$16(this.$onLogCallback, view);
                return;
        }
    }
}
