package bytes;

import com.google.crypto.tink.util.Bytes;

/** Stand-in for Tink's Bytes.copyFrom under a renamed helper. */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static Bytes copyFrom(byte[] data) {
        return Bytes.copyFrom(data);
    }
}
