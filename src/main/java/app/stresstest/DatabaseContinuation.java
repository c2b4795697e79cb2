/*
 * Holds the state needed to resume StressEngine.finishRun after a suspension: the database handle,
 * a string, and long and int locals, plus label and result.
 */
package app.stresstest;

import com.veldato.database.VeldaToDatabase;

import coroutines.ContinuationImpl;

public final class DatabaseContinuation extends ContinuationImpl {

    public VeldaToDatabase L$0;
    public String L$1;
    public long J$0;
    public long J$1;
    public long J$2;
    public int I$0;
    public int label;
    public Object result;
    public final StressEngine owner;

    public DatabaseContinuation(StressEngine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters finishRun with null ordinary arguments and
        // this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return StressEngine.finishRun(this.owner, null, 0L, null, this);
    }
}
