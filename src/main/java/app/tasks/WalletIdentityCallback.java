/*
 * Adapts a ValueCallback to WalletIdentityActivity, casting each result to CallbackResult. Id 0
 * goes to handleActivityResult and every other id goes to initializeWebView$lambda$0.
 */
package app.tasks;

import com.veldato.WalletIdentityActivity;

import results.CallbackResult;
import results.ValueCallback;

public final class WalletIdentityCallback implements ValueCallback {
    public final int $callbackId;
    public final WalletIdentityActivity $onLogCallback;

    public WalletIdentityCallback(WalletIdentityActivity walletIdentityActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = walletIdentityActivity;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.$callbackId) {
            case 0:
                // A result that is not a CallbackResult throws ClassCastException in either
                // branch.
                WalletIdentityActivity.handleActivityResult(this.$onLogCallback, (CallbackResult) obj);
                return;
            default:
                WalletIdentityActivity.initializeWebView$lambda$0(this.$onLogCallback, (CallbackResult) obj);
                return;
        }
    }
}
