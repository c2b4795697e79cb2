package app.circuit;

/** Why a circuit was rested. */
public enum CooldownReason {
    SEND_FAILURE,
    HIGH_MISSING,
    HIGH_PLC,
    DELIVERY_RATE
}
