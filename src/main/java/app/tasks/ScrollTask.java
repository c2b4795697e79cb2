/*
 * Runnable that scrolls the stored ScrollView using AddFriendActivity's helpers: mode 0 scrolls to
 * the bottom and any other mode to the top, each time it runs.
 */
package app.tasks;

import android.widget.ScrollView;

import com.veldato.AddFriendActivity;

public final class ScrollTask implements Runnable {
   public final int mode;
   public final ScrollView view;

   public ScrollTask(ScrollView view, int mode) {
      this.mode = mode;
      this.view = view;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            AddFriendActivity.scrollToBottom(this.view);
            break;
         default:
            AddFriendActivity.scrollToTop(this.view);
      }

   }
}
