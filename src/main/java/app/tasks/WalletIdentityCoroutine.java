/*
 * Two coroutine bodies for the wallet identity screen, chosen by `kind`. Kind 0 returns whether
 * the QR bitmap cached in static fields on WalletIdentityActivity has to be rebuilt. Kind 1 asks
 * KeyManager to rotate the pin if needed, using the current preference values, and returns its
 * result. `create` keeps the kind, so each `invoke` runs a fresh instance that behaves the same
 * way.
 */
package app.tasks;

import android.content.SharedPreferences;

import com.veldato.WalletIdentityActivity;
import com.veldato.crypto.KeyManager;
import com.veldato.services.ContactCardManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class WalletIdentityCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final WalletIdentityActivity activity;

    public WalletIdentityCoroutine(WalletIdentityActivity walletIdentityActivity, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        activity = walletIdentityActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new WalletIdentityCoroutine(this.activity, continuation, 0);
            default:
                return new WalletIdentityCoroutine(this.activity, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((WalletIdentityCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((WalletIdentityCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // Rethrows the exception if the coroutine resumed with a failure result.
                ResultKt.throwOnFailure(obj);
                // With no cached bitmap a rebuild is always needed.
                if (WalletIdentityActivity.cachedQrBitmap == null) {
                    return true;
                }
                WalletIdentityActivity walletIdentityActivity = this.activity;
                SharedPreferences securityPrefs = walletIdentityActivity.getSharedPreferences("security_prefs", 0);
                long rotationInterval = securityPrefs.getLong("pin_rotation_interval_ms", 86400000L);
                // The cached settings key is "interval:maxUses", so the defaults give
                // "86400000:5". Changing either preference breaks the match.
                if (!(rotationInterval + ":" + securityPrefs.getInt("pin_max_uses", 5)).equals(WalletIdentityActivity.cachedSettingsHash)) {
                    return true;
                }
                KeyManager keyManager = KeyManager.Companion.getKeyManager(walletIdentityActivity);
                // A changed pin-use count or rotation timestamp makes the cached labels stale.
                if (keyManager.getPinDecryptCount() != WalletIdentityActivity.cachedDecryptCount) {
                    return true;
                }
                long pinRotationTimestamp = keyManager.getPinRotationTimestamp();
                if (pinRotationTimestamp != WalletIdentityActivity.cachedPinRotationTimestamp) {
                    return true;
                }
                // Uses the same expiry rule as the QR builder, where a non-positive interval or
                // timestamp means no expiry.
                long expiresAt = (rotationInterval <= 0 || pinRotationTimestamp <= 0) ? 0L : pinRotationTimestamp + rotationInterval;
                // When everything matches, a rebuild is needed only once the expiry has passed.
                // Expiry 86401000 at time 90000000 gives true, and expiry 0 gives false.
                return Boolean.valueOf(expiresAt > 0 && expiresAt <= System.currentTimeMillis());
            default:
                ResultKt.throwOnFailure(obj);
                // Passes the interval and max-use values with the same defaults the staleness
                // check uses.
                return KeyManager.Companion.getKeyManager(this.activity).rotatePinIfNeeded(new ContactCardManager(this.activity), this.activity.getSharedPreferences("security_prefs", 0).getLong("pin_rotation_interval_ms", 86400000L), this.activity.getSharedPreferences("security_prefs", 0).getInt("pin_max_uses", 5));
        }
    }
}
