/*
 * Wraps a biometric authentication result in one final field, so it can be passed around as its
 * own type.
 */
package authresult;

import androidx.biometric.BiometricPrompt;

/** BiometricPrompt.AuthenticationResult under its renamed name. */
public final class AuthenticationOutcome {
    public final BiometricPrompt.AuthenticationResult result;

    public AuthenticationOutcome(BiometricPrompt.AuthenticationResult result) {
        this.result = result;
    }
}
