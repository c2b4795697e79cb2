package com.veldato.models

/**
 * ACK State Machine for Message Delivery
 *
 * State Flow:
 * NONE -> PING_ACKED -> PONG_RECEIVED -> DELIVERED
 *
 * A MESSAGE_ACK moves any state other than DELIVERED straight to DELIVERED.
 */
enum class AckState {
    NONE,           // Initial state
    PING_ACKED,     // PING_ACK received
    PONG_RECEIVED,  // PONG received
    DELIVERED;      // Final state - MESSAGE_ACK received

    /**
     * Check if transition is valid
     */
    fun canTransitionTo(ackType: String): Boolean {
        // Must accept exactly the pairs for which transitionTo returns non-null, so keep both
        // lists in step.
        return when {
            this == NONE && ackType == "PONG" -> true
            this == PONG_RECEIVED && ackType == "MESSAGE_ACK" -> true
            this == NONE && ackType == "PING_ACK" -> true
            this == PING_ACKED && ackType == "PONG" -> true
            ackType == "MESSAGE_ACK" && this != DELIVERED -> true
            else -> false
        }
    }

    /**
     * Transition to next state
     */
    fun transitionTo(ackType: String): AckState? {
        // Returns null for any ack once DELIVERED, for a repeated or late PING_ACK or PONG, and
        // for an ack type not matching these exact, case-sensitive strings.
        return when {
            this == NONE && ackType == "PING_ACK" -> PING_ACKED
            this == NONE && ackType == "PONG" -> PONG_RECEIVED  // Skips PING_ACKED
            this == PING_ACKED && ackType == "PONG" -> PONG_RECEIVED
            this == PONG_RECEIVED && ackType == "MESSAGE_ACK" -> DELIVERED
            ackType == "MESSAGE_ACK" && this != DELIVERED -> DELIVERED  // Allow MESSAGE_ACK from any non-delivered state
            else -> null // Invalid transition
        }
    }
}
