/*
 * Implements TriFunction as one of four actions picked by $callbackId: a ChatActivity handler that
 * takes a Message and two TextViews, a Function1 fed the first argument as a Throwable, a Mutex
 * unlock, or a Semaphore release. Only id 0 returns the handler's own result; the other three
 * return NoValue.VALUE and ignore the arguments they do not need.
 */
package app.tasks;

import android.widget.TextView;

import com.veldato.ChatActivity;
import com.veldato.database.entities.Message;

import core.NoValue;
import functions.TriFunction;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.Semaphore;

public final class ChatFunction implements TriFunction {
    public final int $callbackId;
    public final Object $onLogCallback;

    public ChatFunction(int i, Object obj) {
        this.$callbackId = i;
        this.$onLogCallback = obj;
    }

    /**
     * Fixes the id at 2, so invoke unlocks the given Mutex.
     */
    public ChatFunction(Mutex callbackHolder, Object callbackFactory) {
        this.$callbackId = 2;
        this.$onLogCallback = callbackHolder;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        switch (this.$callbackId) {
            case 0:
                return ChatActivity.setupMessageInput$lambda$149$lambda$148((ChatActivity) this.$onLogCallback, (Message) p0, (TextView) p1, (TextView) p2);
            case 1:
                {
                    kotlin.jvm.functions.Function1<Object, Object> callback = (kotlin.jvm.functions.Function1<Object, Object>) this.$onLogCallback;
                    Throwable error = (Throwable) p0;
                    callback.invoke(error);
                    return NoValue.VALUE;
                }
            case 2:
                {
                    Mutex holder = (Mutex) this.$onLogCallback;
                    // The lock is released with no owner, as a cancelled waiter that held it does.
                    holder.unlock(null);
                    return NoValue.VALUE;
                }
            default:
                {
                    // Any id above 2 takes this branch and expects a Semaphore; each call releases
                    // one permit.
                    Semaphore pool = (Semaphore) this.$onLogCallback;
                    pool.release();
                    return NoValue.VALUE;
                }
        }
    }
}
