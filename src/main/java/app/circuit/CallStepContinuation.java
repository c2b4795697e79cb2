/*
 * Resumption state for SignalProcessor.handle: a String survives suspension in L$0, and
 * invokeSuspend re-enters handle with null arguments and this object, returning whatever handle
 * returns.
 */
package app.circuit;

import z9.c_2;

public final class CallStepContinuation extends c_2 {
   public String L$0;
   public Object result;
   public int label;
   public final SignalProcessor this$0;

   public CallStepContinuation(SignalProcessor processor, c_2 completion) {
      super(completion);
      this.this$0 = processor;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      return this.this$0.handle(null, null, null, null, null, this);
   }
}
