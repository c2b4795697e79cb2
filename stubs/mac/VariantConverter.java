package mac;

import com.google.crypto.tink.mac.AesCmacParameters.Variant;

import protos.OutputPrefixType;

/** Stand-in for Tink's mapping of a key's output prefix type to an AES-CMAC variant. */
public final class VariantConverter {
    private VariantConverter() {
    }

    public static Object fromProto(OutputPrefixType type) {
        switch (type) {
            case TINK:
                return Variant.TINK;
            case CRUNCHY:
                return Variant.CRUNCHY;
            case LEGACY:
                return Variant.LEGACY;
            case RAW:
                return Variant.NO_PREFIX;
            default:
                throw new IllegalArgumentException("Unable to parse OutputPrefixType: " + type);
        }
    }
}
