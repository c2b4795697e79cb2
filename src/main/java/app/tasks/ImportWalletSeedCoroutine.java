/*
 * Coroutine body that shows a long toast for rejected wallet input, worded by whether a seed
 * phrase or a private key was entered, and then enables the import button again. create copies
 * both fields into a fresh instance bound to the given continuation. invoke builds that instance
 * and runs its body at once, returning Unit.
 */
package app.tasks;

import com.veldato.ImportWalletActivity;
import com.veldato.utils.ThemedToast;

import org.veldato.R;

import a.a_2;
import kotlin.jvm.functions.Function2;
import qa.y_2;
import kotlin.Unit;
import x9.d_2;
import z9.i_2;

public final class ImportWalletSeedCoroutine extends i_2 implements Function2<Object, Object, Object> {
    public final boolean isSeedPhrase;
    public final ImportWalletActivity activity;

    public ImportWalletSeedCoroutine(boolean z, ImportWalletActivity importWalletActivity, d_2 continuation) {
        super(2, continuation);
        this.isSeedPhrase = z;
        this.activity = importWalletActivity;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        return new ImportWalletSeedCoroutine(this.isSeedPhrase, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to y_2, but create ignores it; only the continuation is
        // carried into the new instance.
        ImportWalletSeedCoroutine importWalletSeedCoroutine = (ImportWalletSeedCoroutine) create((y_2) obj, (d_2) obj2);
        Object unit = Unit.INSTANCE;
        // The body never suspends, so invoke discards its result and returns Unit itself.
        importWalletSeedCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str;
        a_2.U(obj);
        if (this.isSeedPhrase) {
            str = "Invalid seed phrase. Please check all words and try again.";
        } else {
            str = "Invalid private key. Use a Base58 string or JSON byte array.";
        }
        ThemedToast.INSTANCE.showLong(this.activity, str);
        // The button is enabled after the toast so the user can submit again; because it touches a
        // view, this body must run on the main thread.
        this.activity.findViewById(R.id.importButton).setEnabled(true);
        return Unit.INSTANCE;
    }
}
