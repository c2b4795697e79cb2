/*
 * Three values classify a call record: incoming, outgoing or missed.
 */
package com.veldato.database.entities

enum class CallType {
    INCOMING,
    OUTGOING,
    MISSED
}
