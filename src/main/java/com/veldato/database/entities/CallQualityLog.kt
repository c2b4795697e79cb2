package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Audio statistics of one finished voice call. */
@Entity(tableName = "call_quality_logs")
data class CallQualityLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val callId: String,
    val contactName: String,
    val timestamp: Long,
    val durationSeconds: Int,
    val qualityScore: Int,
    val totalFrames: Long,
    val latePercent: Double,
    val plcPercent: Double,
    val fecSuccessPercent: Double,
    val outOfOrderPercent: Double,
    val jitterBufferMs: Int,
    val audioUnderruns: Long,
    val circuitStatsJson: String
)
