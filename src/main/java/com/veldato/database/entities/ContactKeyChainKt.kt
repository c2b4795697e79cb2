@file:JvmName("ContactKeyChainKt")

package com.veldato.database.entities

import android.util.Base64

/**
 * Base64-encoded root key as byte array
 */
val ContactKeyChain.rootKeyBytes: ByteArray
    get() = Base64.decode(rootKeyBase64, Base64.NO_WRAP)

/**
 * Base64-encoded send chain key as byte array
 */
val ContactKeyChain.sendChainKeyBytes: ByteArray
    get() = Base64.decode(sendChainKeyBase64, Base64.NO_WRAP)

/**
 * Base64-encoded receive chain key as byte array
 */
val ContactKeyChain.receiveChainKeyBytes: ByteArray
    get() = Base64.decode(receiveChainKeyBase64, Base64.NO_WRAP)

/**
 * The function form callers use for sendChainKeyBytes.
 */
@JvmName("sendChainKeyBytesOf")
fun ContactKeyChain.getSendChainKeyBytes(): ByteArray = sendChainKeyBytes

/** The same, in the static form some callers use. */
@JvmName("sendChainKeyBytesOfChain")
fun getSendChainKeyBytes(keyChain: ContactKeyChain): ByteArray = keyChain.sendChainKeyBytes
