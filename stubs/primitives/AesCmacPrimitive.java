package primitives;

/** Stand-in for the AES-CMAC primitive object the copied constructor function makes. */
public final class AesCmacPrimitive {
}
