/*
 * Shows a BiometricPrompt straight from onCreate, with no layout of its own, and hands its result
 * to DeviceProtectionCallback together with the shared DeviceProtectionGate.
 */
package com.veldato

import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.tasks.DeviceProtectionCallback
import com.veldato.utils.DeviceProtectionGate

/** Asks for the phone's biometric or screen lock; the outcome opens or closes the device-protection gate. */
class DeviceProtectionUnlockActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gate = DeviceProtectionGate.getInstance(this)
        val prompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this), DeviceProtectionCallback(gate, this))
        // No negative button is set, since BiometricPrompt rejects one when DEVICE_CREDENTIAL is
        // allowed; the screen lock is the fallback instead.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Unlock to reply")
            .setSubtitle("A contact is waiting for this phone to answer")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL,
            )
            .build()
        prompt.authenticate(info)
    }
}
