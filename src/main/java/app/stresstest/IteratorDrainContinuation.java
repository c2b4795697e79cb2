package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.services.MessageService;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import continuations.ContinuationImpl;

// Suspension state that resumes StressEngine.drainIterator.
public final class IteratorDrainContinuation extends ContinuationImpl {
    public AtomicInteger counter;
    public StressRunId state;
    public MessageService messageService;
    public VeldaToDatabase database;
    public int pageIndex;
    public int attempt;
    public int flags;
    public final StressEngine owner;
    public List items;
    public Collection collection;
    public Object result;
    public Iterator iterator;
    public Collection sourceCollection;

    public IteratorDrainContinuation(StressEngine owner, ContinuationImpl continuation) {
        super(continuation);
        // Fixed at construction; every resume re-enters this engine.
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // The sign bit in flags marks a resumption; drainIterator is re-entered with a null
        // argument and reads its saved state from this object.
        flags |= Integer.MIN_VALUE;
        return owner.drainIterator(null, this);
    }
}
