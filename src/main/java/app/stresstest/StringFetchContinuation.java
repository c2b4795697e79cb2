package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.services.MessageService;

import java.util.concurrent.atomic.AtomicInteger;

import continuations.ContinuationImpl;

// Suspension state that resumes StressEngine.fetchString.
public final class StringFetchContinuation extends ContinuationImpl {
    public long timestamp;
    public final StressEngine owner;
    public String text;
    public AtomicInteger counter;
    public StressRunId state;
    public MessageService messageService;
    public StressTestConfig options;
    public VeldaToDatabase database;
    public int pageIndex;
    public Object result;
    public int offset;
    public int attempt;
    public int flags;

    public StringFetchContinuation(StressEngine owner, ContinuationImpl continuation) {
        super(continuation);
        // Fixed at construction; every resume re-enters this engine.
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // The sign bit marks a resumption; fetchString is re-entered with null arguments and reads
        // its saved state from here.
        flags |= Integer.MIN_VALUE;
        return owner.fetchString(null, null, this);
    }
}
