/*
 * Maps each TorService.TorState to a fixed small number, indexed by ordinal, for use in switch
 * statements: RUNNING 1, BOOTSTRAPPING 2, STARTING 3, ERROR 4, STOPPING 5, OFF 6. Any other state
 * stays at 0.
 */
package app.tasks;

import com.veldato.services.TorService;

public abstract class TorStateMapping {
    public static final int[] $SwitchMap$com$veldato$services$TorService$TorState;

    static {
        int[] mapping = new int[TorService.TorState.values().length];
        try {
            // Each entry has its own try, so a state missing from the enum at run time leaves its
            // slot at 0 instead of stopping class initialisation. The array is sized from
            // values(), so every ordinal has a slot.
            mapping[TorService.TorState.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TorService.TorState.BOOTSTRAPPING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TorService.TorState.STARTING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TorService.TorState.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TorService.TorState.STOPPING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TorService.TorState.OFF.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$veldato$services$TorService$TorState = mapping;
    }
}
