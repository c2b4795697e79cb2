package activityresult;

/**
 * Stand-in for the result a contract can give without launching anything
 * (ActivityResultContract.SynchronousResult, a final nested class); IntentResultContract only
 * names the type.
 */
public final class SynchronousResult {
    public final Object value;

    public SynchronousResult(Object value) {
        this.value = value;
    }
}
