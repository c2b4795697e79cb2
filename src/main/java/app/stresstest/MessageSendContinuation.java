/*
 * Holds the state needed to resume StressEngine.sendMessage. It keeps the run id, config, message
 * service, database handle, shared counter, string and message across a suspension, along with
 * long and int locals. label marks where to continue and result carries the value it resumes with.
 */
package app.stresstest;

import com.veldato.database.VeldaToDatabase;
import com.veldato.database.entities.Message;
import com.veldato.services.MessageService;

import java.util.concurrent.atomic.AtomicInteger;

import coroutines.ContinuationImpl;

public final class MessageSendContinuation extends ContinuationImpl {

    public StressRunId L$0;
    public StressTestConfig L$1;
    public MessageService L$2;
    public VeldaToDatabase L$3;
    public AtomicInteger L$4;
    public String L$5;
    public Message L$6;
    public long J$0;
    public long J$1;
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public int label;
    public Object result;
    public final StressEngine owner;

    public MessageSendContinuation(StressEngine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters sendMessage with null for its first two
        // arguments and this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendMessage(null, null, this);
    }
}
