package mac;

/** Stand-in for Tink's AesCmacParameters under a renamed type: holds the real parameters. */
public final class AesCmacParameters {
    public final com.google.crypto.tink.mac.AesCmacParameters parameters;

    public AesCmacParameters(com.google.crypto.tink.mac.AesCmacParameters parameters) {
        this.parameters = parameters;
    }
}
