/*
 * Starts a child coroutine inside a given CoroutineScope, using captured run state. invoke builds
 * a fresh copy through create, stores the scope on that copy, and runs the copy's invokeSuspend
 * with Unit. invokeSuspend rethrows a failed result; otherwise it launches the child that matches
 * label and returns what launch returns. The original instance is never changed, so it can be
 * invoked repeatedly, with each call working on its own copy.
 */
package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.database.entities.Message;
import com.veldato.services.MessageService;

import java.util.concurrent.atomic.AtomicInteger;

import basics.Unit;
import continuations.Continuation;
import coroutines.SuspendLambda;
import functions.Function2;
import results.ResultKt;
import scopes.CoroutineBuilders;
import scopes.CoroutineScope;
import app.tasks.ContactCallRetryTask;

public final class StressRunLambda extends SuspendLambda implements Function2 {
    /**
     * Its type depends on label, and each constructor fixes the pairing. The casts in create and
     * invokeSuspend rely on that pairing.
     */
    public final Object payload;
    /**
     * Variant selector fixed at construction. It is unrelated to any suspension state.
     */
    public final int label;
    public final AtomicInteger counter;
    public final StressRunId runId;
    /**
     * Set only on copies made by create. It holds the scope that invokeSuspend launches into.
     */
    public Object scope;
    public final StressEngine owner;
    public final MessageService messageService;
    public final VeldaToDatabase database;

    // label 0 carries a StressTestConfig payload and launches StressSendCoroutine;
    // label 1 carries a Message payload and launches ContactCallRetryTask.
    public StressRunLambda(AtomicInteger counter, StressRunId runId, StressEngine owner, StressTestConfig config, MessageService messageService, VeldaToDatabase database, Continuation completion) {
        // The 2 matches the two parameters of Function2: scope and completion.
        super(2, completion);
        this.label = 0; this.counter = counter; this.runId = runId; this.owner = owner; this.payload = config; this.messageService = messageService; this.database = database;
    }
    public StressRunLambda(AtomicInteger counter, StressRunId runId, Message message, StressEngine owner, MessageService messageService, VeldaToDatabase database, Continuation completion) {
        super(2, completion);
        this.label = 1; this.counter = counter; this.runId = runId; this.payload = message; this.owner = owner; this.messageService = messageService; this.database = database;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        if (label == 0) {
            StressRunLambda copy = new StressRunLambda(this.counter, this.runId, this.owner, (StressTestConfig) this.payload, this.messageService, this.database, completion);
            // The scope goes on the copy, not on this instance, so separate invocations never
            // share it.
            copy.scope = value;
            return copy;
        } else {
            StressRunLambda copy = new StressRunLambda(this.counter, this.runId, (Message) this.payload, this.owner, this.messageService, this.database, completion);
            copy.scope = value;
            return copy;
        }
    }

    @Override
    public final Object invoke(Object value, Object value2) {
        if (label == 0) {
            return ((StressRunLambda) create((CoroutineScope) value, (Continuation) value2)).invokeSuspend(Unit.INSTANCE);
        } else {
            return ((StressRunLambda) create((CoroutineScope) value, (Continuation) value2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object value) {
        if (label == 0) {
            CoroutineScope scope = (CoroutineScope) this.scope;
            // A failure passed in as the result is rethrown before anything is launched.
            ResultKt.throwOnFailure(value);
            return CoroutineBuilders.launch(scope, null, new StressSendCoroutine(this.counter, this.runId, this.owner, (StressTestConfig) this.payload, this.messageService, this.database), 3);
        } else {
            CoroutineScope scope = (CoroutineScope) this.scope;
            ResultKt.throwOnFailure(value);
            return CoroutineBuilders.launch(scope, null, new ContactCallRetryTask(1, null, null, this.counter, this.runId, (Message) this.payload, this.messageService, this.database, this.owner), 3);
        }
    }
}
