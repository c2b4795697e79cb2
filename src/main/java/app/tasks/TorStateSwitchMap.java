/*
 * Builds a lookup from TorState ordinal to a small case number for use in switch statements:
 * RUNNING maps to 1, BOOTSTRAPPING to 2, STARTING to 3, and every other state keeps the default 0.
 */
package app.tasks;

import com.veldato.services.TorService;

public abstract class TorStateSwitchMap {
   public static final int[] $SwitchMap$com$veldato$services$TorService$TorState;

   static {
      // Sizing the array from values() gives one slot per state, so every ordinal is a valid
      // index.
      int[] map = new int[TorService.TorState.values().length];
      try {
         map[TorService.TorState.RUNNING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[TorService.TorState.BOOTSTRAPPING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[TorService.TorState.STARTING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$veldato$services$TorService$TorState = map;
   }
}
