package secrets;

import com.google.crypto.tink.util.Bytes;

/** Stand-in for Tink's secret key bytes (SecretBytes) under a renamed type. */
public final class SecretKeyMaterial {
    public final int kind;
    public final Bytes bytes;

    public SecretKeyMaterial(int kind, Bytes bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }
}
