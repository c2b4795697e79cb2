/*
 * Reports a failed password change or removal: it shows the exception message in a toast and
 * re-enables one button, the change button when mode is 0 and the remove button for any other
 * mode.
 */
package app.tasks

import android.view.View
import com.veldato.DevicePasswordActivity
import com.veldato.utils.ThemedToast
import org.veldato.R

/**
 * Password change/remove failure callback.
 */
fun DevicePasswordActivity.PasswordChangeFailureNotifier(e: Exception, mode: Int) {
    when (mode) {
        0 -> {
            ThemedToast.showLong(this@PasswordChangeFailureNotifier, "Failed to change password: ${e.message}")
            findViewById<View>(R.id.changePasswordButton).isEnabled = true
        }
        else -> {
            // The removal path uses a short toast with a shorter message prefix, while the change
            // path above uses a long toast.
            com.veldato.utils.ThemedToast.show(this@PasswordChangeFailureNotifier, "Failed: ${e.message}")
            findViewById<View>(R.id.removePasswordButton).isEnabled = true
        }
    }
}
