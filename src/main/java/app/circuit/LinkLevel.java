package app.circuit;

/** A circuit's tier: the three best carry the call, the next three stand by. */
public enum LinkLevel {
    L1ST,
    L2ND,
    LINACTIVE
}
