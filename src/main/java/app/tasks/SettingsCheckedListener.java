/*
 * Routes switch changes to a preference handler, sending id 0 to SecurityModeActivity and any
 * other id to SettingsActivity; each handler is given the SharedPreferences rather than an
 * activity.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.veldato.SecurityModeActivity;
import com.veldato.SettingsActivity;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int $callbackId;
    /**
     * Only the preferences are captured, so the handlers receive no activity reference from this
     * listener.
     */
    public final SharedPreferences $onLogCallback;

    public SettingsCheckedListener(SharedPreferences sharedPreferences, int i) {
        this.$callbackId = i;
        this.$onLogCallback = sharedPreferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (this.$callbackId != 0) {
            SettingsActivity.setupUI$lambda$11$lambda$9(this.$onLogCallback, compoundButton, z);
        } else {
            SecurityModeActivity.updateDuressStatusUI$lambda$4$lambda$3(this.$onLogCallback, compoundButton, z);
        }
    }
}
