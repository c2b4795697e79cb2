package app.circuit;

/**
 * Six call lifecycle states, from IDLE through CONNECTING, RINGING, ACTIVE and ENDING to ENDED.
 */
public enum CallState {
    IDLE,
    CONNECTING,
    RINGING,
    ACTIVE,
    ENDING,
    ENDED
}
