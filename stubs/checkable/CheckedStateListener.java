package checkable;

/** Stand-in for Material's checkable-state listener (renamed). */
public interface CheckedStateListener {
}
