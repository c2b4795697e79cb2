/*
 * Holds the state needed to resume StressEngine.runScenario. Besides the run inputs and counter,
 * it saves two collections and an iterator, so a position in an iteration survives a suspension.
 */
package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.services.MessageService;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import coroutines.ContinuationImpl;

public final class StressRunContinuation extends ContinuationImpl {

    public StressRunId L$0;
    public StressTestConfig L$1;
    public MessageService L$2;
    public VeldaToDatabase L$3;
    public AtomicInteger L$4;
    public Collection L$5;
    public Iterator L$6;
    public Collection L$7;
    public int I$0;
    public int I$1;
    public int label;
    public Object result;
    public final StressEngine owner;

    public StressRunContinuation(StressEngine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters runScenario with null for its first two
        // arguments and this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runScenario(null, null, this);
    }
}
