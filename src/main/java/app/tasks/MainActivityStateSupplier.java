/*
 * Lets MainActivity hand out no-argument callbacks, each of which evaluates one of its static
 * helpers against the stored activity when invoked.
 */
package app.tasks;

import com.veldato.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Supplies values for MainActivity.onCreate. caseId selects which of seven lambdas
 * computes the result, which is returned unchanged.
 */
public final class MainActivityStateSupplier implements Function0 {
    public final int caseId;
    public final MainActivity activity;

    /**
     * The index is not range-checked here, and the switch in invoke decides what an out-of-range
     * value does.
     */
    public MainActivityStateSupplier(MainActivity mainActivity, int i) {
        this.caseId = i;
        this.activity = mainActivity;
    }

    /**
     * Each call re-runs the chosen helper, so nothing is cached between calls. Indexes 0 to 5
     * select their own helper, and any other index falls to the last one.
     */
    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                return MainActivity.onCreate$lambda$0(this.activity);
            case 1:
                return MainActivity.onCreate$lambda$1(this.activity);
            case 2:
                return MainActivity.onCreate$lambda$2(this.activity);
            case 3:
                return MainActivity.onCreate$lambda$3(this.activity);
            case 4:
                return MainActivity.onCreate$lambda$4(this.activity);
            case 5:
                return MainActivity.onCreate$lambda$5(this.activity);
            default:
                return MainActivity.onCreate$lambda$6(this.activity);
        }
    }
}
