package app.circuit;

/** How long a call has run, which sets how strictly its circuits are judged. */
public enum StartupPhase {
    ESTABLISHMENT,
    WARMUP,
    RELAXED,
    STRICT
}
