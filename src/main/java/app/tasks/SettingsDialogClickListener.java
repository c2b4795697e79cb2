/*
 * Handles button clicks in the duress password dialogs, passing the activity, the dialog and the
 * clicked button index to a SettingsActivity handler.
 */
package app.tasks;

import android.content.DialogInterface;

import com.veldato.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int $callbackId;
    public final SettingsActivity $onLogCallback;

    public SettingsDialogClickListener(SettingsActivity settingsActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Id 0 goes to the showChangeDuressPasswordDialog handler, and every other id goes to the
        // showDuressPasswordDialog handler.
        if (this.$callbackId != 0) {
            SettingsActivity.showDuressPasswordDialog$lambda$28$lambda$25(this.$onLogCallback, dialogInterface, i);
        } else {
            SettingsActivity.showChangeDuressPasswordDialog$lambda$30(this.$onLogCallback, dialogInterface, i);
        }
    }
}
