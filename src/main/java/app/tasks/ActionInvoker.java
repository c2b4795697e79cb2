/*
 * Wraps three different callbacks behind one Function1 and picks the behaviour with the mode field
 * set at construction. Modes 0 and 1 build a CallMessageTask from the two stored qa.o1 values, the
 * action name, the incoming recipient name and the owner activity, and hand it to qa.a0_2.u. Any
 * other mode forwards the argument to BiometricAuthHelper.handleAuthResult. The generic owner,
 * showLoader and block fields hold different types depending on which constructor ran, so every
 * cast in invoke relies on that constructor.
 */
package app.tasks;

import com.veldato.BaseActivity;
import com.veldato.ChatActivity;
import com.veldato.MainActivity;
import com.veldato.utils.BiometricAuthHelper;

public final class ActionInvoker implements kotlin.jvm.functions.Function1<Object, Object> {
   public final int mode;
   public final Object owner;
   public final Object showLoader;
   public final Object block;
   public final String actionName;

   /**
    * Mode 0 needs a ChatActivity and mode 1 a MainActivity, or the cast in invoke throws
    * ClassCastException; any other mode takes the biometric branch, which cannot cast a
    * BaseActivity owner to the helper.
    */
   public ActionInvoker(BaseActivity activity, qa.o1 firstJob, qa.o1 secondJob, String actionName, int mode) {
      this.mode = mode;
      this.owner = activity;
      this.showLoader = firstJob;
      this.block = secondJob;
      this.actionName = actionName;
   }

   /**
    * Mode is fixed at 2 so invoke always takes the default branch; despite their names, showLoader
    * holds the success callback and block holds the failure callback.
    */
   public ActionInvoker(String actionName, BiometricAuthHelper biometricAuthHelper, kotlin.jvm.functions.Function0<Object> onSuccess, kotlin.jvm.functions.Function1<Object, Object> onFailure) {
      this.mode = 2;
      this.actionName = actionName;
      this.owner = biometricAuthHelper;
      this.showLoader = onSuccess;
      this.block = onFailure;
   }

   @Override
   public final Object invoke(Object arg) {
      switch (this.mode) {
         case 0: {
            ChatActivity activity = (ChatActivity) this.owner;
            String recipientName = (String) arg;
            androidx.lifecycle.r_2 scope = androidx.lifecycle.u0_2.e(activity);
            xa.e_2 defaultDispatcher = qa.j0_2.a;
            // The final 0 selects the ChatActivity variant of CallMessageTask; the MainActivity
            // branch passes the same arguments with 2.
            qa.a0_2.u(scope, va.n_2.a, new CallMessageTask((qa.o1) this.showLoader, (qa.o1) this.block, this.actionName, recipientName, activity, null, 0), 2);
            return kotlin.Unit.INSTANCE;
         }
         case 1: {
            MainActivity activity = (MainActivity) this.owner;
            String recipientName = (String) arg;
            androidx.lifecycle.r_2 scope = androidx.lifecycle.u0_2.e(activity);
            xa.e_2 defaultDispatcher = qa.j0_2.a;
            qa.a0_2.u(scope, va.n_2.a, new CallMessageTask((qa.o1) this.showLoader, (qa.o1) this.block, this.actionName, recipientName, activity, null, 2), 2);
            return kotlin.Unit.INSTANCE;
         }
         default:
            // Returns whatever handleAuthResult returns instead of Unit, and the argument must be
            // a q.p_2 or the cast fails.
            return BiometricAuthHelper.handleAuthResult(this.actionName, (BiometricAuthHelper) this.owner, (kotlin.jvm.functions.Function0<Object>) this.showLoader, (kotlin.jvm.functions.Function1<Object, Object>) this.block, (q.p_2) arg);
      }
   }
}
