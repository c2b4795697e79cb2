/*
 * Builds a launch Intent from an input and parses a result code and returned Intent into an
 * output; no synchronous result by default.
 */
package activityresult;

import android.content.Context;
import android.content.Intent;

public abstract class IntentResultContract {
    public abstract Intent createIntent(Context context, Object obj);

    public SynchronousResult getSynchronousResult(Context context, Object obj) {
        context.getClass();
        return null;
    }

    public abstract Object parseResult(int i, Intent intent);
}
