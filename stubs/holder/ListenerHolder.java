package holder;

import checkable.CheckedStateListener;

/** Stand-in for the group's listener on one chip (renamed): {@code target} is the group. */
public final class ListenerHolder implements CheckedStateListener {
    public final Object target;

    public ListenerHolder(Object target) {
        this.target = target;
    }
}
