/*
 * Turns the card into JSON and back so two people can exchange it. Byte keys are stored as Base64
 * without line breaks, and parsing returns null rather than throwing on bad input. Equality and
 * hashing both go through the JSON text.
 */
package com.veldato.models

import android.util.Base64
import org.json.JSONObject

/**
 * What two people exchange to become contacts: name, keys, wallet address, the onions that reach
 * them, the PIN and invite token of the request, and the CID of their published contact list.
 */
data class ContactCard(
    val displayName: String,
    val ed25519PublicKey: ByteArray,
    val x25519PublicKey: ByteArray,
    val kyberPublicKey: ByteArray,
    val solanaAddress: String,
    val friendRequestOnion: String,
    val messagingOnion: String,
    val voiceOnion: String,
    val contactPin: String,
    val inviteToken: String,
    val contactListCid: String,
    val timestamp: Long
) {
    /**
     * Writes snake_case keys with the keys as Base64, and fromJson reads those same names back;
     * equals and hashCode compare this string.
     */
    fun toJson(): String = JSONObject().apply {
        put("display_name", displayName)
        put("ed25519_public_key", b64(ed25519PublicKey))
        put("x25519_public_key", b64(x25519PublicKey))
        put("kyber_public_key", b64(kyberPublicKey))
        put("solana_address", solanaAddress)
        put("friend_request_onion", friendRequestOnion)
        put("messaging_onion", messagingOnion)
        put("voice_onion", voiceOnion)
        put("contact_pin", contactPin)
        put("invite_token", inviteToken)
        put("contact_list_cid", contactListCid)
        put("timestamp", timestamp)
    }.toString()

    companion object {
        private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

        /** The card in json, or null when json is null or not a card. */
        fun fromJson(json: String?): ContactCard? {
            // Blank text counts as no card too.
            if (json.isNullOrBlank()) return null
            return try {
                val o = JSONObject(json)
                // A missing key becomes "", which decodes to an empty array; malformed Base64
                // throws and ends up as null below.
                fun bytes(key: String) = Base64.decode(o.optString(key, ""), Base64.NO_WRAP)
                // Only display_name and friend_request_onion are required (getString throws when
                // they are missing). Every other field falls back to "" or 0.
                ContactCard(
                    o.getString("display_name"),
                    bytes("ed25519_public_key"),
                    bytes("x25519_public_key"),
                    bytes("kyber_public_key"),
                    o.optString("solana_address", ""),
                    o.getString("friend_request_onion"),
                    o.optString("messaging_onion", ""),
                    o.optString("voice_onion", ""),
                    o.optString("contact_pin", ""),
                    o.optString("invite_token", ""),
                    o.optString("contact_list_cid", ""),
                    o.optLong("timestamp", 0L)
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Comparing the JSON compares the ByteArray keys by content, where a data class's generated
     * equals would compare the array references.
     */
    override fun equals(other: Any?): Boolean = other is ContactCard && toJson() == other.toJson()

    /**
     * Built from the same string as equals, so equal cards always get equal hashes.
     */
    override fun hashCode(): Int = toJson().hashCode()
}
