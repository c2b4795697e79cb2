/*
 * Holds a label, the activity and the preferences for a QR settings slider, and forwards each
 * change to QrSettingsActivity: mode 0 goes to the size handler and any other mode to the margin
 * handler. It implements no interface, so it is used through handleSliderChange, which passes the
 * slider, its new value and whether the user made the change.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.veldato.QrSettingsActivity;

public final class QrSliderListener {
   public final int mode;
   public final TextView label;
   public final QrSettingsActivity activity;
   public final SharedPreferences preferences;

   public QrSliderListener(TextView label, QrSettingsActivity activity, SharedPreferences preferences, int mode) {
      this.mode = mode;
      this.label = label;
      this.activity = activity;
      this.preferences = preferences;
   }

   public final void handleSliderChange(Slider slider, float value, boolean fromUser) {
      switch (this.mode) {
         case 0:
            QrSettingsActivity.onSizeChanged(this.label, this.activity, this.preferences, (Slider) slider, value, fromUser);
            break;
         default:
            QrSettingsActivity.onMarginChanged(this.label, this.activity, this.preferences, (Slider) slider, value, fromUser);
      }

   }
}
