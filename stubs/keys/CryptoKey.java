package keys;

import com.google.crypto.tink.Key;

/** Stand-in for Tink's Key under a renamed type: holds the real key. */
public class CryptoKey {
    public final Key key;

    public CryptoKey(Key key) {
        this.key = key;
    }
}
