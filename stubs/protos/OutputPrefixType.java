package protos;

/** Stand-in for Tink's OutputPrefixType proto enum under a renamed type. */
public enum OutputPrefixType {
    UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY
}
