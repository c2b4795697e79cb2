/*
 * Holds the saved values and resume state of a suspended call to
 * NLx402ReplayProtection.verifyPaymentWithReplayProtection, which receives this object as its
 * continuation. On resume, invokeSuspend records the result, marks suspendState and calls that
 * same method again, passing null and zero for every argument except this object.
 */
package com.veldato.crypto;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PaymentVerificationContinuation extends ContinuationImpl {
    public String requestId;
    public NLx402Manager.PaymentQuote paymentQuote;
    public NLx402Manager.VerificationResult.Success successResult;
    public String paymentSignature;
    public String payerAddress;
    public Context appContext;
    public String paymentHeader;
    public long timestampMillis;
    public Object suspendResult;
    public int suspendState;
    public final NLx402ReplayProtection replayProtection;
    public KeyManager keyManager;

    public PaymentVerificationContinuation(NLx402ReplayProtection protection, Continuation completion) {
        super(completion);
        this.replayProtection = protection;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.suspendResult = result;
        // ORing in 0x80000000 sets only the sign bit, so the lower bits stored before suspension
        // are kept as they were.
        this.suspendState |= 0x80000000;
        return replayProtection.verifyPaymentWithReplayProtection(null, null, null, null, 0L, null, null, null, this);
    }
}
