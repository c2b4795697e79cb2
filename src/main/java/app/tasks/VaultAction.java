package app.tasks;

import com.veldato.VaultActivity;

/**
 * No-argument action. Kind 0 lets the vault proceed and any other kind finishes the activity; both
 * return kotlin.Unit.INSTANCE.
 */
public final class VaultAction implements ConfirmAction {
    public final int kind;
    public final VaultActivity activity;

    public VaultAction(VaultActivity vaultActivity, int kind) {
        this.kind = kind;
        activity = vaultActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                VaultActivity vaultActivity = activity;
                vaultActivity.proceed();
                return kotlin.Unit.INSTANCE;
            default:
                VaultActivity finishingActivity = activity;
                finishingActivity.finish();
                return kotlin.Unit.INSTANCE;
        }
    }
}
