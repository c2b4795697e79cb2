package app.crypto.aead;

/** Stand-in for Tink's AES-GCM-SIV variant: compared by identity, printed by name. */
public final class AesGcmSivVariant {
    public static final AesGcmSivVariant TINK = new AesGcmSivVariant("TINK");
    public static final AesGcmSivVariant CRUNCHY = new AesGcmSivVariant("CRUNCHY");
    public static final AesGcmSivVariant NO_PREFIX = new AesGcmSivVariant("NO_PREFIX");

    private final String name;

    private AesGcmSivVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
