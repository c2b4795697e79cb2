@file:JvmName("ContactKt")

package com.veldato.database.entities

import android.util.Base64

/**
 * Base64-encoded Ed25519 public key as byte array
 */
val Contact.ed25519PublicKeyBytes: ByteArray
    get() = Base64.decode(publicKeyBase64, Base64.NO_WRAP)

/**
 * Base64-encoded X25519 public key as byte array
 */
val Contact.x25519PublicKeyBytes: ByteArray
    get() = Base64.decode(x25519PublicKeyBase64, Base64.NO_WRAP)

/**
 * Base64-encoded Kyber public key as byte array, or null if absent
 */
val Contact.kyberPublicKeyBytes: ByteArray?
    get() = kyberPublicKeyBase64?.let { Base64.decode(it, Base64.NO_WRAP) }

// The function forms callers use for the properties above.

@JvmName("ed25519PublicKeyBytesOf")
fun Contact.getEd25519PublicKeyBytes(): ByteArray = ed25519PublicKeyBytes

@JvmName("x25519PublicKeyBytesOf")
fun Contact.getX25519PublicKeyBytes(): ByteArray = x25519PublicKeyBytes
