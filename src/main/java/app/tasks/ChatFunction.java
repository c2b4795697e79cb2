package app.tasks;

import android.widget.TextView;

import com.veldato.ChatActivity;
import com.veldato.database.entities.Message;

import core.NoValue;
import functions.TriFunction;
import sync.CallbackFactory;
import sync.CallbackHolder;
import sync.PermitPool;

/**
 * A three-argument function whose meaning depends on $callbackId. $onLogCallback is cast to a
 * different type in each case, so the id must match the object passed in.
 */
public final class ChatFunction implements TriFunction {
    public final int $callbackId;
    public final Object $onLogCallback;

    public ChatFunction(int i, Object obj) {
        this.$callbackId = i;
        this.$onLogCallback = obj;
    }

    /**
     * The factory argument is not stored. This constructor always selects case 2.
     */
    public ChatFunction(CallbackHolder callbackHolder, CallbackFactory callbackFactory) {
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
                    ActionCallback callback = (ActionCallback) this.$onLogCallback;
                    Throwable error = (Throwable) p0;
                    // The callback's own result is discarded, and the function yields
                    // NoValue.VALUE.
                    callback.invoke(error);
                    return NoValue.VALUE;
                }
            case 2:
                {
                    CallbackHolder holder = (CallbackHolder) this.$onLogCallback;
                    // Clear the owner before releasing the holder
                    CallbackHolder.OWNER_UPDATER.set(holder, null);
                    holder.release(null);
                    return NoValue.VALUE;
                }
            default:
                {
                    PermitPool pool = (PermitPool) this.$onLogCallback;
                    pool.release();
                    return NoValue.VALUE;
                }
        }
    }
}
