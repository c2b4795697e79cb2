package app.tasks;

import com.veldato.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Supplies values for MainActivity.onCreate. caseId selects which of seven lambdas
 * computes the result, which is returned unchanged.
 */
public final class MainActivityStateSupplier implements Function0 {
    public final int caseId;
    public final MainActivity f$0;

    public MainActivityStateSupplier(MainActivity mainActivity, int i) {
        this.caseId = i;
        this.f$0 = mainActivity;
    }

    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                return MainActivity.onCreate$lambda$0(this.f$0);
            case 1:
                return MainActivity.onCreate$lambda$1(this.f$0);
            case 2:
                return MainActivity.onCreate$lambda$2(this.f$0);
            case 3:
                return MainActivity.onCreate$lambda$3(this.f$0);
            case 4:
                return MainActivity.onCreate$lambda$4(this.f$0);
            case 5:
                return MainActivity.onCreate$lambda$5(this.f$0);
            // Index 6 and any other unmatched value fall through to the seventh lambda.
            default:
                return MainActivity.onCreate$lambda$6(this.f$0);
        }
    }
}
