/*
 * Adapts BiometricPrompt's success callback: subclasses implement the overload that takes the
 * wrapper, and the platform-typed override wraps each result and forwards it.
 */
package biometrics;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import authresult.AuthenticationOutcome;

/** BiometricPrompt.AuthenticationCallback under its renamed name, with the renamed result type. */
public abstract class AuthenticationListener extends BiometricPrompt.AuthenticationCallback {
    public abstract void onAuthenticationSucceeded(AuthenticationOutcome result);

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        onAuthenticationSucceeded(new AuthenticationOutcome(result));
    }
}
