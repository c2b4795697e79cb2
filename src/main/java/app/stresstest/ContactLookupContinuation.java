package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.services.MessageService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import continuations.ContinuationImpl;

// Suspension state that resumes StressEngine.lookupContact.
public final class ContactLookupContinuation extends ContinuationImpl {
    public Object result;
    public int flags;
    public final StressEngine owner;
    public VeldaToDatabase database;
    public MessageService messageService;
    public StressTestConfig options;
    public List items;
    public int depth;
    public AtomicInteger counter;
    public StressRunId state;
    public long timestamp;
    public String name;
    public int pageIndex;
    public int attempt;
    public int batchIndex;

    public ContactLookupContinuation(StressEngine stressEngine, ContinuationImpl continuation) {
        super(continuation);
        // Fixed at construction; every resume re-enters this engine.
        this.owner = stressEngine;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // The sign bit in flags marks a resumption; lookupContact is re-entered with null
        // arguments and reads its saved state from this object.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.lookupContact(null, null, this);
    }
}
