package results;

/** AndroidX's ActivityResultCallback under its renamed name: onResult receives the result. */
public interface ValueCallback<O> extends androidx.activity.result.ActivityResultCallback<O> {
    void onResult(O result);

    @Override
    default void onActivityResult(O result) {
        onResult(result);
    }
}
