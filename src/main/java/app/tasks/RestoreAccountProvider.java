/*
 * Zero-argument callback that returns whatever RestoreAccountActivity.createDefault produces,
 * calling it again on every invoke.
 */
package app.tasks;

import com.veldato.RestoreAccountActivity;

public final class RestoreAccountProvider implements kotlin.jvm.functions.Function0<Object> {
   @Override
   public final Object invoke() {
      return RestoreAccountActivity.createDefault();
   }
}
