/*
 * Holds the state needed to resume StressEngine.startRun, keeping the run id and one long across a
 * suspension. invokeSuspend records the result, sets the sign bit of label and re-enters startRun
 * with this continuation.
 */
package app.stresstest;

import coroutines.ContinuationImpl;

public final class RunIdContinuation extends ContinuationImpl {

    public StressRunId L$0;
    public long J$0;
    public int label;
    public Object result;
    public final StressEngine owner;

    public RunIdContinuation(StressEngine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return StressEngine.startRun(this.owner, null, this);
    }
}
