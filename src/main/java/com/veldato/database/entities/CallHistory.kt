package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * CallHistory Entity
 */
@Entity(tableName = "CallHistory")
data class CallHistory(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contactId: Long,
    val contactName: String,
    val callId: String, // Call identifier
    val timestamp: Long,
    val type: CallType,
    val duration: Long = 0,
    val missedReason: String? = null // Reason for a missed call, if any
)
