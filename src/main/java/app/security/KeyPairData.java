/*
 * Value holder for a private and a public key byte array, compared, hashed and printed by array
 * content. The constructor stores the arrays without copying them.
 */
package app.security;

import java.util.Arrays;

public final class KeyPairData {
    public final byte[] privateKey;
    public final byte[] publicKey;

    public KeyPairData(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects null and any object whose class is not exactly KeyPairData.
        if (!KeyPairData.class.equals(obj != null ? obj.getClass() : null)) {
            return false;
        }
        KeyPairData other = (KeyPairData) obj;
        return Arrays.equals(this.privateKey, other.privateKey) && Arrays.equals(this.publicKey, other.publicKey);
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the private-key array hash plus the public-key array hash.
        return (Arrays.hashCode(this.privateKey) * 31) + Arrays.hashCode(this.publicKey);
    }

    @Override
    public final String toString() {
        // The text includes the full contents of both arrays, private key included.
        return androidx.camera.camera2.internal.d_2.q("KeyPair(privateKey=", Arrays.toString(this.privateKey), ", publicKey=", Arrays.toString(this.publicKey), ")");
    }
}
