/*
 * Coroutine body that builds the user's contact QR code. It reads identity fields from KeyManager
 * and derives expiry and use-count labels from security_prefs. It then joins them into an
 * '@'-separated payload and renders a branded bitmap. The result is a Pair of the bitmap and the
 * friend-request onion. `invoke` builds a fresh instance through `create` for each call, carrying
 * the same activity.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.veldato.MainActivity;
import com.veldato.crypto.KeyManager;
import com.veldato.utils.BrandedQrGenerator;

import app.security.KeyManagerProvider;

public final class ContactQrBuilder extends z9.i_2 implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ContactQrBuilder(MainActivity mainActivity, x9.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final x9.d_2 create(Object obj, x9.d_2 continuation) {
        return new ContactQrBuilder(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ContactQrBuilder) create((qa.y_2) obj, (x9.d_2) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a.a_2.U(obj);
        KeyManagerProvider keyManagerProvider = KeyManager.Companion;
        MainActivity mainActivity = this.activity;
        KeyManager keyManager = keyManagerProvider.getKeyManager(mainActivity);
        String friendRequestOnion = keyManager.getFriendRequestOnion();
        // Without a friend-request onion there is no QR at all, and the coroutine returns null.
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
        SharedPreferences securityPrefs = mainActivity.getSharedPreferences("security_prefs", 0);
        // The default interval of 86400000 ms is 24 hours.
        long rotationInterval = securityPrefs.getLong("pin_rotation_interval_ms", 86400000L);
        long pinRotationTimestamp = keyManager.getPinRotationTimestamp();
        // 0 means no expiry, which happens when the interval or the timestamp is not positive. A
        // timestamp of 1000 with the default interval gives 86401000.
        long expiresAt = (rotationInterval <= 0 || pinRotationTimestamp <= 0) ? 0L : pinRotationTimestamp + rotationInterval;
        String expiryLabel;
        if (expiresAt > 0) {
            long remaining = expiresAt - System.currentTimeMillis();
            if (remaining > 0) {
                long millisPerHour = 3600000;
                long hours = remaining / millisPerHour;
                // With 5400000 ms remaining this gives "Expires 1h 30m", because minutes are taken
                // from the remainder after whole hours.
                expiryLabel = "Expires " + hours + "h " + (remaining % millisPerHour / 60000) + "m";
            } else {
                // An expiry time that has already passed is labelled as pending rotation.
                expiryLabel = "Rotation pending";
            }
        } else {
            expiryLabel = null;
        }
        int pinDecryptCount = keyManager.getPinDecryptCount();
        int maxUses = securityPrefs.getInt("pin_max_uses", 5);
        // With a count of 2 and the default maximum of 5 the label is "2/5". A maximum of 0 or
        // less drops the label.
        String usesLabel = maxUses > 0 ? pinDecryptCount + "/" + maxUses : null;
        String token = keyManager.getInviteToken();
        if (token == null) {
            // The first build creates and stores a token, and later builds reuse it.
            token = keyManager.generateAndStoreInviteToken();
        }
        // Produces a payload such as "alice@<onion>@1234@exp86401000@tok<token>". An empty
        // username, an empty pin or no expiry leaves its part out, and the token part is always
        // present.
        StringBuilder sb = new StringBuilder();
        if (username.length() > 0) {
            sb.append(username.concat("@"));
        }
        sb.append(friendRequestOnion);
        if (contactPin.length() > 0) {
            sb.append("@".concat(contactPin));
        }
        if (expiresAt > 0) {
            sb.append("@exp" + expiresAt);
        }
        String qrContent = sb.append("@tok" + token).toString();
        BrandedQrGenerator brandedQrGenerator = BrandedQrGenerator.INSTANCE;
        // Passes the payload and both labels to the generator; a null label is passed through as
        // null.
        Bitmap generateBrandedQr = brandedQrGenerator.generate(mainActivity, new BrandedQrGenerator.QrOptions(qrContent, 512, false, usesLabel, expiryLabel, true, 0.0f, 64, null));
        return new kotlin.Pair(generateBrandedQr, friendRequestOnion);
    }
}
