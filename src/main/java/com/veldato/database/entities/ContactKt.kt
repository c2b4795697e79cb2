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
