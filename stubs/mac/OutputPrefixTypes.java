package mac;

/** Stand-in: the AES-CMAC variant a parameters builder starts with. */
public final class OutputPrefixTypes {
    public static final Object DEFAULT_VARIANT = com.google.crypto.tink.mac.AesCmacParameters.Variant.NO_PREFIX;

    private OutputPrefixTypes() {
    }
}
