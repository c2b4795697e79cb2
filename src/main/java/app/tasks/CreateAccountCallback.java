/*
 * Two-argument callback that casts its arguments to i0.k_2 and Integer and passes both, with the
 * activity, to one of two static CreateAccountActivity content methods chosen by `kind`.
 */
package app.tasks;

import com.veldato.CreateAccountActivity;

public final class CreateAccountCallback implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int kind;
    public final CreateAccountActivity activity;

    public CreateAccountCallback(CreateAccountActivity createAccountActivity, int kind) {
        this.kind = kind;
        activity = createAccountActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.k_2 composer = (i0.k_2) obj;
        // Unboxing throws NullPointerException if the second argument is null.
        int intValue = (Integer) obj2;
        CreateAccountActivity createAccountActivity = activity;
        switch (this.kind) {
            case 0:
                return CreateAccountActivity.composeFirstContent(createAccountActivity, composer, intValue);
            default:
                return CreateAccountActivity.composeSecondContent(createAccountActivity, composer, intValue);
        }
    }
}
