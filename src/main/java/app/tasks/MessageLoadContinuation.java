/*
 * Holds the suspended state of ChatActivity.loadMessages; when resumed, it stores the result and
 * calls loadMessages again, passing itself.
 */
package app.tasks;

import com.veldato.ChatActivity;
import com.veldato.database.VeldaToDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import coroutines.Resumable;
import suspension.SuspendFrame;

public final class MessageLoadContinuation extends SuspendFrame {
    /**
     * These public fields are not written here; loadMessages receives this object and can keep its
     * locals in them across suspension.
     */
    public int I$0;
    public List L$0;
    public VeldaToDatabase L$1;
    public List L$2;
    public Set L$3;
    public ArrayList L$4;
    public List L$5;
    public boolean Z$0;
    public boolean Z$1;
    public final ChatActivity $onLogCallback;
    public Object result;
    /**
     * OR-ing Integer.MIN_VALUE sets only the sign bit and leaves every other bit as it was.
     */
    public int stateFlags;

    public MessageLoadContinuation(ChatActivity chatActivity, Resumable s_3) {
        super(s_3);
        this.$onLogCallback = chatActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Flag the continuation as resumed before re-entering loadMessages
        stateFlags |= Integer.MIN_VALUE;
        return this.$onLogCallback.loadMessages(this);
    }
}
