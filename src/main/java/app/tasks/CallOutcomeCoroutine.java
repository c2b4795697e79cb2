/*
 * Cleans up after a call that did not connect. Both call holders receive g(null), the current
 * VoiceCallActivity, if there is one, is told the call was busy or timed out, and the call flags
 * on MainActivity are cleared. The action code is 0 for busy and anything else for timeout. create
 * copies it into each new instance, so invoke, create and invokeSuspend all take the same branch.
 * Nothing in the body waits, so invoke runs the whole cleanup at once and returns Unit.
 */
package app.tasks;

import com.veldato.MainActivity;
import com.veldato.VoiceCallActivity;

public final class CallOutcomeCoroutine extends z9.i_2 implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int action;
    public final qa.o1 activeCallId;
    public final qa.o1 isInitiator;
    public final String contactName;
    public final MainActivity activity;

    public CallOutcomeCoroutine(qa.o1 activeCallId, qa.o1 isInitiator, String contactName, MainActivity mainActivity, x9.d_2 continuation, int n) {
        super(2, continuation);
        this.action = n;
        this.activeCallId = activeCallId;
        this.isInitiator = isInitiator;
        this.contactName = contactName;
        this.activity = mainActivity;
    }

    @Override
    public final x9.d_2 create(Object object, x9.d_2 continuation) {
        // create normalises the code. 0 stays 0 and every other value becomes 1, which still
        // reaches the default branch of invokeSuspend.
        switch (this.action) {
            default: {
                return new CallOutcomeCoroutine(this.activeCallId, this.isInitiator, this.contactName, this.activity, continuation, 1);
            }
            case 0: 
        }
        return new CallOutcomeCoroutine(this.activeCallId, this.isInitiator, this.contactName, this.activity, continuation, 0);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n = this.action;
        qa.y_2 scope = (qa.y_2)object;
        x9.d_2 continuation = (x9.d_2)object2;
        switch (n) {
            default: {
                // A fresh instance bound to the given continuation does the work; this instance
                // only serves as the template.
                CallOutcomeCoroutine coroutine = (CallOutcomeCoroutine)this.create(scope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 0: 
        }
        CallOutcomeCoroutine coroutine = (CallOutcomeCoroutine)this.create(scope, continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        int n = this.action;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (n) {
            default: {
                // This runs before the holders are touched, so if it throws, the call state and
                // flags are left as they were.
                a.a_2.U(object);
                this.activeCallId.g(null);
                this.isInitiator.g(null);
                String name = this.contactName;
                // The activity is read from a static field at the moment of the call. When it is
                // null the notice is skipped, but the holders and flags are still reset.
                VoiceCallActivity voiceCallActivity = VoiceCallActivity.activeInstance;
                if (voiceCallActivity != null) {
                    voiceCallActivity.handleCallTimeout(name);
                }
                MainActivity mainActivity = this.activity;
                // Both flags are cleared after the notice in every outcome, so MainActivity no
                // longer reports call mode or an outgoing call in progress.
                mainActivity.isCallMode = false;
                mainActivity.isInitiatingCall = false;
                return unit;
            }
            case 0: 
        }
        a.a_2.U(object);
        this.activeCallId.g(null);
        this.isInitiator.g(null);
        String name = this.contactName;
        VoiceCallActivity voiceCallActivity = VoiceCallActivity.activeInstance;
        if (voiceCallActivity != null) {
            // The cleanup is the same as in the default branch; only this notice differs.
            voiceCallActivity.handleCallBusy(name);
        }
        MainActivity mainActivity = this.activity;
        mainActivity.isCallMode = false;
        mainActivity.isInitiatingCall = false;
        return unit;
    }
}
