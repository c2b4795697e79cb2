package primitives;

import mac.AesCmacKeyHandle;

/** Stand-in for the AES-CMAC primitive object the copied constructor function makes from the caller's key. */
public final class AesCmacPrimitive {
    public final AesCmacKeyHandle key;

    public AesCmacPrimitive(AesCmacKeyHandle key) {
        this.key = key;
    }
}
