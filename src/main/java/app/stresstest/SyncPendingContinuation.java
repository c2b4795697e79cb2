package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.services.MessageService;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import continuations.ContinuationImpl;

// Suspension state that resumes StressEngine.syncPending.
public final class SyncPendingContinuation extends ContinuationImpl {
    public Object result;
    public int flags;
    public Collection pending;
    public int retryCount;
    /**
     * Fixed at construction; every resume re-enters this engine.
     */
    public final StressEngine owner;
    public VeldaToDatabase database;
    public MessageService messageService;
    public StressTestConfig options;
    public List items;
    public int batchIndex;
    public Collection pendingCollection;
    public Iterator pendingIterator;
    public long remainingBytes;
    public AtomicInteger counter;
    public StressRunId state;

    public SyncPendingContinuation(StressEngine owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // The sign bit in flags marks a resumption; syncPending is re-entered with null arguments
        // and reads its saved state from this object.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.syncPending(null, null, this);
    }
}
