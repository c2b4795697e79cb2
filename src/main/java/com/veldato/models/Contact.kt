package com.veldato.models

/**
 * Contact - Represents a contact in the contact list
 *
 * @param id Contact identifier
 * @param name Contact name (required)
 * @param nickname Optional nickname
 * @param address Contact address
 */
data class Contact(
    val id: String,
    val name: String,
    val nickname: String?,
    val address: String,
    val friendshipStatus: String = "PENDING_SENT",
    val profilePhotoBase64: String? = null
)
