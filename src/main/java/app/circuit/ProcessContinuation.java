/*
 * Resumption state for SignalProcessor.process: ints, longs, Strings and byte arrays that must
 * survive a suspension are kept in the I$, J$ and L$ fields, and invokeSuspend re-enters process
 * with null arguments and this object.
 */
package app.circuit;

import z9.c_2;

public final class ProcessContinuation extends c_2 {
   public int I$0;
   public int I$1;
   public long J$0;
   public long J$1;
   public long J$2;
   public long J$3;
   public long J$4;
   public Object result;
   public int label;
   public String L$0;
   public String L$1;
   public byte[] L$2;
   public byte[] L$3;
   public int I$2;
   public int I$3;
   public int I$4;
   public final SignalProcessor this$0;

   public ProcessContinuation(SignalProcessor processor, c_2 completion) {
      super(completion);
      this.this$0 = processor;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      return this.this$0.process(null, null, null, null, null, null, this);
   }
}
