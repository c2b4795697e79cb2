/*
 * Ends a call that did not connect, in one of two ways chosen by the action code. When invoked, it
 * builds a CallOutcomeCoroutine that carries the same two holders, the contact name and the
 * activity, and passes it to qa.a0_2.u along with a scope taken from the activity. Code 0 leads to
 * the coroutine's busy branch and any other code to its timeout branch.
 */
package app.tasks;

import com.veldato.MainActivity;

public final class CallOutcomeAction implements kotlin.jvm.functions.Function0<Object> {
    public final int action;
    public final MainActivity activity;
    public final qa.o1 activeCallId;
    public final qa.o1 isInitiator;
    public final String contactName;

    public CallOutcomeAction(MainActivity mainActivity, qa.o1 activeCallId, qa.o1 isInitiator, String contactName, int n) {
        this.action = n;
        this.activity = mainActivity;
        this.activeCallId = activeCallId;
        this.isInitiator = isInitiator;
        this.contactName = contactName;
    }

    @Override
    public final Object invoke() {
        // Any value other than 0 goes to the default branch, which always builds the coroutine
        // with code 1. So codes 1 and 7 both give the timeout outcome.
        int n = this.action;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (n) {
            default: {
                MainActivity mainActivity = this.activity;
                androidx.lifecycle.r_2 scope = androidx.lifecycle.u0_2.e(mainActivity);
                xa.e_2 dispatcher = qa.j0_2.a;
                qa.a0_2.u(scope, va.n_2.a, new CallOutcomeCoroutine(this.activeCallId, this.isInitiator, this.contactName, mainActivity, null, 1), 2);
                return unit;
            }
            case 0: 
        }
        MainActivity mainActivity = this.activity;
        androidx.lifecycle.r_2 scope = androidx.lifecycle.u0_2.e(mainActivity);
        xa.e_2 dispatcher = qa.j0_2.a;
        // Case 0 falls out of the switch to here and passes code 0, which gives the busy outcome
        // in the coroutine.
        qa.a0_2.u(scope, va.n_2.a, new CallOutcomeCoroutine(this.activeCallId, this.isInitiator, this.contactName, mainActivity, null, 0), 2);
        return unit;
    }
}
