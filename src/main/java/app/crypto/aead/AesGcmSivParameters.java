/*
 * Immutable value pairing an AES-GCM-SIV key size in bytes with a variant, where equality, hashing
 * and the printed form all use just those two final fields.
 */
package app.crypto.aead;

import java.util.Objects;

public final class AesGcmSivParameters extends AeadParameters {
    public final int keySizeBytes;
    public final AesGcmSivVariant variant;

    /**
     * @param keySizeBytes The size of the AES key in bytes.
     * @param variant      The AES-GCM-SIV variant to use.
     */
    public AesGcmSivParameters(int keySizeBytes, AesGcmSivVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also turns away null, so equals(null) returns false.
        if (!(o instanceof AesGcmSivParameters)) {
            return false;
        }
        AesGcmSivParameters that = (AesGcmSivParameters) o;
        // The variant is compared with ==, so two parameters match only when they share the same
        // variant object.
        return that.keySizeBytes == keySizeBytes && that.variant == variant;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal parameters give equal hashes.
        return Objects.hash(keySizeBytes, variant);
    }

    @Override
    public String toString() {
        // Example: a 16-byte key prints as "AesGcmSiv Parameters (variant: V, 16-byte key)", where
        // V is the variant's string form.
        return "AesGcmSiv Parameters (variant: " + variant + ", " + keySizeBytes
                + "-byte key)";
    }
}
