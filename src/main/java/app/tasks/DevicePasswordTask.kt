/*
 * Checks a device password, or removes it by rewrapping the seed with a system-generated password
 * through the activity's key manager.
 */
package app.tasks

import com.veldato.DevicePasswordActivity

internal fun verifyDevicePasswordTask(activity: DevicePasswordActivity, password: String): Boolean {
    return activity.keyManager.verifyDevicePassword(password)
}

internal fun removeDevicePasswordTask(activity: DevicePasswordActivity, password: String) {
    // The old password unwraps the seed, which is then wrapped again under the generated one.
    val systemPassword = activity.keyManager.generateSystemPasswordPublic()
    val success =
        activity.keyManager.rewrapSeed(password, systemPassword, false)
    if (!success) {
        // A rejected rewrap reaches the caller as an exception.
        throw Exception("Failed to remove password")
    }
}
