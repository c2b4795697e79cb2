/*
 * Deferred no-argument task whose action picks the call made when invoked. Actions 0, 1 and 2 hand
 * a pending friend request, a byte array and a string to FriendRequestWorker's primary, secondary
 * or tertiary send method. Any other value unlocks a LockActivity using SharedPreferences and a
 * NoArgFunction. The three stored objects are cast per action, so their types must fit the chosen
 * action.
 */
package com.veldato.workers;

import android.content.SharedPreferences;

import com.veldato.LockActivity;
import com.veldato.database.entities.PendingFriendRequest;

import functions.NoArgFunction;

public final class FriendRequestTask implements NoArgFunction {
    // Selects which task runs.
    public final int action;
    public final Object target;
    public final Object data;
    public final Object extra;

    public FriendRequestTask(Object obj, Object obj2, Object obj3, int i) {
        this.action = i;
        this.target = obj;
        this.data = obj2;
        this.extra = obj3;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.action) {
            case 0:
                return FriendRequestWorker.sendPrimary((PendingFriendRequest) this.target, (byte[]) this.data, (String) this.extra);
            case 1:
                return FriendRequestWorker.sendSecondary((PendingFriendRequest) this.target, (byte[]) this.data, (String) this.extra);
            case 2:
                return FriendRequestWorker.sendTertiary((PendingFriendRequest) this.target, (byte[]) this.data, (String) this.extra);
            default:
                return LockActivity.unlockWithPreferences((LockActivity) this.target, (SharedPreferences) this.data, (NoArgFunction) this.extra);
        }
    }
}
