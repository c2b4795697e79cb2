/*
 * Handles a click in a settings bottom sheet by calling one of three SettingsActivity selection
 * handlers, chosen by $callbackId. Each handler gets the radio button, SharedPreferences and n_2
 * object captured at construction, plus the clicked view. Id 0 picks the standard dead-man timer
 * handler, id 1 the coins timer handler, and any other id the screen timeout handler.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.material.bottomsheet.n_2;
import com.veldato.SettingsActivity;

public final class RadioSheetClickListener implements View.OnClickListener {
    public final int $callbackId;
    public final n_2 $onLogCallback;
    public final RadioButton $onLogCallback1;
    public final SharedPreferences $onLogCallback2;

    /**
     * Arguments arrive as button, preferences, n_2, id, an order that differs from the field
     * declarations; the three objects have distinct types, so they cannot be swapped without a
     * compile error.
     */
    public RadioSheetClickListener(RadioButton radioButton, SharedPreferences sharedPreferences, n_2 n2Var, int i) {
        this.$callbackId = i;
        this.$onLogCallback1 = radioButton;
        this.$onLogCallback2 = sharedPreferences;
        this.$onLogCallback = n2Var;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$callbackId) {
            case 0:
                SharedPreferences sharedPreferences = this.$onLogCallback2;
                n_2 n2Var = this.$onLogCallback;
                SettingsActivity.selectStandardDeadManTimer$lambda$32(this.$onLogCallback1, sharedPreferences, n2Var, view);
                return;
            case 1:
                SharedPreferences sharedPreferences2 = this.$onLogCallback2;
                n_2 n2Var2 = this.$onLogCallback;
                SettingsActivity.selectCoinsTimer$lambda$38(this.$onLogCallback1, sharedPreferences2, n2Var2, view);
                return;
            default:
                SharedPreferences sharedPreferences3 = this.$onLogCallback2;
                n_2 n2Var3 = this.$onLogCallback;
                SettingsActivity.selectScreenTimeout$lambda$35(this.$onLogCallback1, sharedPreferences3, n2Var3, view);
                return;
        }
    }
}
