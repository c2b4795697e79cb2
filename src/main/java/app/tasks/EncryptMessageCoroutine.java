/*
 * Runs one call to RustBridge's encryptMessage as a Kotlin suspend lambda. A coroutine builder
 * calls invoke, which uses create to make a fresh copy bound to the given continuation and then
 * runs invokeSuspend on that copy. The body has no suspension points, so it completes in a single
 * step.
 */
package app.tasks;

import com.veldato.crypto.RustBridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that encrypts the plaintext with the key through RustBridge and returns whatever
 * encryptMessage returns. Both caseId values run identical code.
 */
public final class EncryptMessageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int caseId;
    public final byte[] $key;
    public final String $plaintext;

    public EncryptMessageCoroutine(String str, byte[] bArr, Continuation continuation, int i) {
        // Arity 2 matches the Function2 shape of receiver plus continuation.
        super(2, continuation);
        this.caseId = i;
        this.$plaintext = str;
        this.$key = bArr;
    }

    /**
     * Copies plaintext and key into a new instance tied to the new continuation. An index other
     * than 0 becomes 1, and index 1 runs the same code as 0.
     */
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.caseId) {
            case 0:
                return new EncryptMessageCoroutine(this.$plaintext, this.$key, continuation, 0);
            default:
                return new EncryptMessageCoroutine(this.$plaintext, this.$key, continuation, 1);
        }
    }

    /**
     * The scope argument is only cast and is not otherwise used.
     */
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseId) {
            case 0:
                return ((EncryptMessageCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((EncryptMessageCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final Object invokeSuspend(Object obj) {
        switch (this.caseId) {
            case 0:
                // Rethrows if the resumed value is a failed Result, and on success that value is
                // ignored.
                ResultKt.throwOnFailure(obj);
                return RustBridge.INSTANCE.encryptMessage(this.$plaintext, this.$key);
            default:
                ResultKt.throwOnFailure(obj);
                return RustBridge.INSTANCE.encryptMessage(this.$plaintext, this.$key);
        }
    }
}
