package mac;

import com.google.crypto.tink.mac.AesCmacKey;

import keys.CryptoKey;

/** Stand-in for Tink's AesCmacKey under a renamed type. */
public final class AesCmacKeyHandle extends CryptoKey {
    public AesCmacKeyHandle(AesCmacKey key) {
        super(key);
    }
}
