package app.circuit;

/**
 * Lists three call signalling stages: ringing, answer sent and active.
 */
public enum CallSignalState {
    RINGING,
    ANSWER_SENT,
    ACTIVE
}
