package checkable;

import android.widget.CompoundButton;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import holder.ListenerHolder;

/**
 * Stand-in for Material's checkable group (renamed; newer than the Material this build has): the
 * chips it holds, the checked ones (single or multiple selection, {@code required} keeps one
 * checked) and a change callback. It also keeps each chip's group listener and user listener.
 */
public final class CheckGroup {
    private static final Map<CompoundButton, CheckedStateListener> STATE_LISTENERS = new WeakHashMap<>();
    private static final Map<CompoundButton, CompoundButton.OnCheckedChangeListener> USER_LISTENERS = new WeakHashMap<>();

    public final boolean required;
    private final boolean single;
    private final Set<CompoundButton> checked = new LinkedHashSet<>();
    private final Runnable onChanged;

    public CheckGroup(boolean single, boolean required, Runnable onChanged) {
        this.single = single;
        this.required = required;
        this.onChanged = onChanged;
    }

    /** Puts a chip in this group, with the user's own listener. */
    public void add(CompoundButton chip, CompoundButton.OnCheckedChangeListener userListener) {
        STATE_LISTENERS.put(chip, new ListenerHolder(this));
        USER_LISTENERS.put(chip, userListener);
    }

    public static CheckedStateListener stateListenerOf(CompoundButton chip) {
        return STATE_LISTENERS.get(chip);
    }

    public static CompoundButton.OnCheckedChangeListener userListenerOf(CompoundButton chip) {
        return USER_LISTENERS.get(chip);
    }

    public boolean check(CompoundButton chip) {
        if (checked.contains(chip)) {
            return false;
        }
        if (single) {
            for (CompoundButton other : checked) {
                other.setChecked(false);
            }
            checked.clear();
        }
        checked.add(chip);
        return true;
    }

    public boolean uncheck(CompoundButton chip, boolean keepOne) {
        if (keepOne && checked.size() == 1 && checked.contains(chip)) {
            chip.setChecked(true);
            return false;
        }
        return checked.remove(chip);
    }

    public void notifyChanged() {
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
