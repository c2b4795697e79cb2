package com.veldato.utils

/** The device-unlock prompt's result handling: the caller's callback gets the prompt's result. */
object BiometricAuthHelper {
    @JvmStatic
    fun invokeCallback(callback: (Any?) -> Any?, result: String): Any? = callback(result)
}
