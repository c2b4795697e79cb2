/*
 * Zero-argument callback that starts a ChatCallTask for a ChatActivity. It passes the two stored
 * qa.o1 values, the transaction hash and the activity through qa.a0_2.u and returns Unit. The mode
 * changes only the final code given to ChatCallTask: 0 for mode 0 and 1 for every other mode.
 */
package app.tasks;

import com.veldato.ChatActivity;

public final class ChatStartTask implements kotlin.jvm.functions.Function0<Object> {
   public final int mode;
   public final ChatActivity activity;
   public final qa.o1 shouldShowLoadingOverlay;
   public final qa.o1 executeBlockchain;
   public final String txHash;

   public ChatStartTask(ChatActivity activity, qa.o1 shouldShowLoadingOverlay, qa.o1 executeBlockchain, String txHash, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.shouldShowLoadingOverlay = shouldShowLoadingOverlay;
      this.executeBlockchain = executeBlockchain;
      this.txHash = txHash;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0: {
            ChatActivity activity = this.activity;
            androidx.lifecycle.r_2 scope = androidx.lifecycle.u0_2.e(activity);
            xa.e_2 defaultDispatcher = qa.j0_2.a;
            qa.a0_2.u(scope, va.n_2.a, new ChatCallTask(this.shouldShowLoadingOverlay, this.executeBlockchain, this.txHash, activity, null, 0), 2);
            return kotlin.Unit.INSTANCE;
         }
         // All non-zero modes, negatives included, behave the same and pass code 1.
         default: {
            ChatActivity activity = this.activity;
            androidx.lifecycle.r_2 scope = androidx.lifecycle.u0_2.e(activity);
            xa.e_2 defaultDispatcher = qa.j0_2.a;
            qa.a0_2.u(scope, va.n_2.a, new ChatCallTask(this.shouldShowLoadingOverlay, this.executeBlockchain, this.txHash, activity, null, 1), 2);
            return kotlin.Unit.INSTANCE;
         }
      }
   }
}
