/*
 * Provides a random text token and the process-wide KeyManager, which is created lazily in
 * KeyManager.instance.
 */
package app.security;

import app.tasks.DispatchFunction;

import android.content.Context;

import com.veldato.crypto.KeyManager;

import java.security.SecureRandom;
import java.util.Objects;

import text.ByteArrayText;

public final class KeyManagerProvider {
    // Formats 16 bytes from SecureRandom as text.
    public static String generateRandomToken() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return ByteArrayText.joinToString(bytes, new DispatchFunction(29));
    }

    public final KeyManager getKeyManager(Context context) {
        // Double-checked creation: the first read takes no lock, and the second check inside
        // synchronized(this) means one instance is created among callers locking this provider.
        KeyManager keyManager = KeyManager.instance;
        if (keyManager == null) {
            KeyManager created;
            synchronized (this) {
                created = KeyManager.instance;
                if (created == null) {
                    // The application context is used, not the one passed in; requireNonNull
                    // throws if it is null.
                    created = new KeyManager(Objects.requireNonNull(context.getApplicationContext()), null);
                    KeyManager.instance = created;
                }
            }
            return created;
        }
        return keyManager;
    }
}
