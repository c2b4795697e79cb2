package app.crypto.keys;

/** Stand-in for Bouncy Castle's X9ECParameters under a renamed name; only the type is named. */
public abstract class EcParameters {
}
