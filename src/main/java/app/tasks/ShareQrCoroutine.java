/*
 * Builds an invite payload from KeyManager data and security preferences and renders it as a
 * branded QR code. It returns a QrGenResult, or null when no friend-request onion is stored.
 * Invoke binds a fresh copy to the continuation and runs invokeSuspend, which has no suspension
 * points. Reading the invite token may create and store one.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldato.WalletIdentityActivity;
import com.veldato.crypto.KeyManager;
import com.veldato.utils.BrandedQrGenerator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ShareQrCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WalletIdentityActivity $activity;

    public ShareQrCoroutine(WalletIdentityActivity walletIdentityActivity, Continuation continuation) {
        super(2, continuation);
        this.$activity = walletIdentityActivity;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new ShareQrCoroutine(this.$activity, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((ShareQrCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        app.security.KeyManagerProvider companion = KeyManager.Companion;
        Context context = this.$activity;
        KeyManager keyManager = companion.getKeyManager(context);
        String friendRequestOnion = keyManager.getFriendRequestOnion();
        // Without an onion there is no payload, so the method returns null before reading anything
        // else.
        if (friendRequestOnion == null) {
            return null;
        }
        String contactPin = keyManager.getContactPin();
        if (contactPin == null) {
            contactPin = "";
        }
        String username = keyManager.getUsername();
        if (username == null) {
            username = "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("security_prefs", 0);
        int pinDecryptCount = keyManager.getPinDecryptCount();
        // A max of 0 or below leaves the usage label null, and with 2 decrypts and the default max
        // of 5 the label reads 2/5.
        int i = sharedPreferences.getInt("pin_max_uses", 5);
        String str2 = i > 0 ? pinDecryptCount + "/" + i : null;
        long j = sharedPreferences.getLong("pin_rotation_interval_ms", 86400000);
        long pinRotationTimestamp = keyManager.getPinRotationTimestamp();
        // Expiry is the rotation timestamp plus the interval, or 0 when either is non-positive.
        // For example, timestamp 1000 and the default 86400000 give 86401000.
        long j2 = 0;
        if (!(j <= 0 || pinRotationTimestamp <= 0)) {
            j2 = pinRotationTimestamp + j;
        }
        if (j2 > 0) {
            long currentTimeMillis = j2 - System.currentTimeMillis();
            if (currentTimeMillis > 0) {
                long j3 = (currentTimeMillis / 3600000);
                long j4 = ((currentTimeMillis % 3600000) / 60000);
            }
        }
        String inviteToken = keyManager.getInviteToken();
        if (inviteToken == null) {
            // A missing token is replaced by a newly generated one, which the payload then
            // carries.
            inviteToken = keyManager.generateAndStoreInviteToken();
        }
        // Payload layout is sl1: then an optional username@, the onion, an optional @pin, an
        // optional @exp plus expiry, and @tok plus token. For example, user, onion abc, pin 12,
        // expiry 0 and token t give sl1:user@abc@12@tokt.
        StringBuilder sb = new StringBuilder("sl1:");
        if (username.length() > 0) {
            sb.append(username.concat("@"));
        }
        sb.append(friendRequestOnion);
        if (contactPin.length() > 0) {
            sb.append("@".concat(contactPin));
        }
        if (j2 > 0) {
            sb.append("@exp" + j2);
        }
        sb.append("@tok" + inviteToken);
        String sb2 = sb.toString();
        // Joins the interval and the max uses with a colon, for example 86400000:5 with both
        // defaults.
        String str3 = j + ":" + i;
        BrandedQrGenerator brandedQrGenerator = BrandedQrGenerator.INSTANCE;
        // Besides the QR output, the result carries expiry, the settings string, the decrypt
        // count, the onion and the rotation timestamp.
        return new QrGenResult(brandedQrGenerator.generate(context, new BrandedQrGenerator.QrOptions(sb2, 512, false, str2, null, true, 0.0f, 64, null)), j2, str3, pinDecryptCount, friendRequestOnion, pinRotationTimestamp);
    }
}
