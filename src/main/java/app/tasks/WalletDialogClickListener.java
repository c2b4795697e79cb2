/*
 * Handles clicks inside WalletIdentityActivity's bottom-sheet dialogs. It passes the dialog, the
 * activity and the clicked view to one of four handlers picked by $callbackId: crypto chains for
 * id 0, address picker for id 1, prefix picker for id 2, and token selection for any other id.
 */
package app.tasks;

import android.view.View;

import com.veldato.WalletIdentityActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class WalletDialogClickListener implements View.OnClickListener {
    public final int $callbackId;
    public final WalletIdentityActivity $onLogCallback;
    /**
     * The dialog is passed first to every handler, so each handler has the sheet that was clicked
     * as well as the activity.
     */
    public final GlassBottomSheetDialog $onLogCallback1;

    public WalletDialogClickListener(GlassBottomSheetDialog glassBottomSheetDialog, WalletIdentityActivity walletIdentityActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback1 = glassBottomSheetDialog;
        this.$onLogCallback = walletIdentityActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$callbackId) {
            case 0:
                WalletIdentityActivity.showCryptoChainsDialog$lambda$17$lambda$16(this.$onLogCallback1, this.$onLogCallback, view);
                return;
            case 1:
                WalletIdentityActivity.showAddressPickerDialog$lambda$22$lambda$21(this.$onLogCallback1, this.$onLogCallback, view);
                return;
            case 2:
                WalletIdentityActivity.showPrefixPickerDialog$lambda$27$lambda$26(this.$onLogCallback1, this.$onLogCallback, view);
                return;
            default:
                WalletIdentityActivity.showTokenSelectionDialog$lambda$12$lambda$11(this.$onLogCallback1, this.$onLogCallback, view);
                return;
        }
    }
}
