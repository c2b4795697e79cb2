package app.tasks;

import com.veldato.RestoreAccountActivity;

/**
 * Holds no state, so each invoke simply returns whatever createDefault produces.
 */
public final class RestoreAccountProvider implements ga.a_2 {
   @Override
   public final Object invoke() {
      return RestoreAccountActivity.createDefault();
   }
}
