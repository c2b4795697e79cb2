/*
 * Connects an authentication prompt to a DeviceProtectionGate. An error is logged and reported to
 * the gate as a denial with its message, a success is reported as a success, and either outcome
 * then finishes the unlock activity.
 */
package app.tasks;

import android.util.Log;

import com.veldato.DeviceProtectionUnlockActivity;
import com.veldato.utils.DeviceProtectionGate;

import authresult.AuthenticationOutcome;
import biometrics.AuthenticationListener;

public final class DeviceProtectionCallback extends AuthenticationListener {

    public final DeviceProtectionGate gate;
    public final DeviceProtectionUnlockActivity activity;

    public DeviceProtectionCallback(DeviceProtectionGate gate, DeviceProtectionUnlockActivity activity) {
        this.gate = gate;
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // getClass() throws on a null message before anything is logged or reported.
        errString.getClass();
        Log.w("DPUnlockActivity", "Auth error: " + errString + " (code " + errorCode + ")");
        gate.onAuthDenied((String) errString.toString());
        activity.finish();
    }

    @Override
    public void onAuthenticationSucceeded(AuthenticationOutcome result) {
        result.getClass();
        gate.onAuthSuccess();
        activity.finish();
    }

    /**
     * A single failed attempt changes nothing here; only an error or a success reaches the gate
     * and ends the activity.
     */
    @Override
    public void onAuthenticationFailed() {
    }
}
