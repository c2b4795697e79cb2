package app.crypto.aead;

/** Stand-in for Tink's AeadParameters base under a renamed package. */
public abstract class AeadParameters {
}
