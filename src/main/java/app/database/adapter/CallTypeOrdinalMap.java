/*
 * Builds a lookup array once, when the class loads, that maps each CallType ordinal to 1, 2 or 3
 * for INCOMING, OUTGOING and MISSED; any other constant keeps 0.
 */
package app.database.adapter;

import com.veldato.database.entities.CallType;

/**
 * Maps each {@link CallType} ordinal to its switch case number.
 */
public abstract class CallTypeOrdinalMap {
    public static final int[] $SwitchMap$com$veldato$database$entities$CallType;

    static {
        int[] map = new int[CallType.values().length];
        // Each entry sits in its own try, so a constant that is absent at run time is skipped
        // without stopping the others.
        try {
            map[CallType.INCOMING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CallType.OUTGOING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CallType.MISSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$veldato$database$entities$CallType = map;
    }
}
