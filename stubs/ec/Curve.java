package ec;

/** Stand-in for Bouncy Castle's ECCurve under a renamed name; only the type is named. */
public abstract class Curve {
}
