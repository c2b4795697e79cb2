/*
 * Holds the values produced when a QR code is generated; the bitmap may be null.
 */
package app.tasks

import android.graphics.Bitmap

data class QrGenResult(
    val bitmap: Bitmap?,
    val expiryMs: Long,
    val settingsHash: String,
    val decryptCount: Int,
    val friendRequestOnion: String,
    val pinRotationTimestamp: Long
)
