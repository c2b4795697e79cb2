package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.services.MessageService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import continuations.SuspendLambda;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import jobs.CoroutineBuilders;
import jobs.CoroutineScope;
import results.ResultChecks;

// Launches a StressContactSendCoroutine in the receiving scope.
public final class ForwardSyncLambda extends SuspendLambda implements Function2 {
    public final int limit;
    public final List entries;
    public final AtomicInteger counter;
    public final StressRunId state;
    public final StressEngine owner;
    public final StressTestConfig options;
    public final MessageService messageService;
    public final VeldaToDatabase database;
    public Object scope;
    public final long timestamp;

    public ForwardSyncLambda(int limit, List entries, AtomicInteger counter, StressRunId state, StressEngine owner, StressTestConfig options, MessageService messageService, long timestamp, VeldaToDatabase database, Continuation continuation) {
        // Arity 2 matches invoke, which takes the scope and the continuation.
        super(2, continuation);
        this.limit = limit;
        this.entries = entries;
        this.counter = counter;
        this.state = state;
        this.owner = owner;
        this.options = options;
        this.messageService = messageService;
        this.timestamp = timestamp;
        this.database = database;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        long l = this.timestamp;
        VeldaToDatabase veldaToDatabase = this.database;
        ForwardSyncLambda forwardSyncLambda = new ForwardSyncLambda(this.limit, this.entries, this.counter, this.state, this.owner, this.options, this.messageService, l, veldaToDatabase, continuation);
        // Set after construction because the constructor has no scope parameter; invokeSuspend
        // casts it to CoroutineScope.
        forwardSyncLambda.scope = object;
        return forwardSyncLambda;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Unit is the first resume value; the casts throw if the arguments are not a scope and a
        // continuation.
        return ((ForwardSyncLambda)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        CoroutineScope coroutineScope = (CoroutineScope)this.scope;
        // Resuming with a failure result rethrows it here instead of launching.
        ResultChecks.throwOnFailure(object);
        VeldaToDatabase database = this.database;
        int limit = this.limit;
        List entries = this.entries;
        AtomicInteger counter = this.counter;
        StressRunId state = this.state;
        StressEngine owner = this.owner;
        StressTestConfig options = this.options;
        MessageService messageService = this.messageService;
        long timestamp = this.timestamp;
        // Returns the launched job at once without waiting for the send coroutine, which starts
        // with no parent continuation.
        return CoroutineBuilders.launch(coroutineScope, null, new StressContactSendCoroutine(limit, entries, counter, state, owner, options, messageService, timestamp, database, null), 3);
    }
}
