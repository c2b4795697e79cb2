/*
 * Sends a click on one of three theme choices to the matching static handler on
 * AppearanceActivity. Each handler gets the shared preferences and all three radio buttons in the
 * same order. Mode 0 selects the light handler, mode 1 the dark handler, and any other value the
 * system handler.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.veldato.AppearanceActivity;

public final class AppearanceClickListener implements View.OnClickListener {
   public final int mode;
   public final SharedPreferences preferences;
   public final RadioButton firstButton;
   public final RadioButton secondButton;
   public final RadioButton thirdButton;

   public AppearanceClickListener(SharedPreferences preferences, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton, int mode) {
      this.mode = mode;
      this.preferences = preferences;
      this.firstButton = firstButton;
      this.secondButton = secondButton;
      this.thirdButton = thirdButton;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            AppearanceActivity.onLightThemeClick(this.preferences, this.firstButton, this.secondButton, this.thirdButton, view);
            break;
         case 1:
            AppearanceActivity.onDarkThemeClick(this.preferences, this.firstButton, this.secondButton, this.thirdButton, view);
            break;
         // Every mode other than 0 and 1, negatives included, ends up here.
         default:
            AppearanceActivity.onSystemThemeClick(this.preferences, this.firstButton, this.secondButton, this.thirdButton, view);
      }

   }
}
