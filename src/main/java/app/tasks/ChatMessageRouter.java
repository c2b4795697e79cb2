/*
 * One Function1 that dispatches ChatActivity callbacks, using a route number fixed at
 * construction. Routes 0 to 14 cast the argument to the type their handler expects (String,
 * Message or byte[]) and return that handler's result. The remaining routes ignore the argument,
 * schedule follow-up work for the activity and return Unit.
 */
package app.tasks;

import com.veldato.ChatActivity;
import com.veldato.database.entities.Message;

public final class ChatMessageRouter implements kotlin.jvm.functions.Function1<Object, Object> {
   public final int route;
   public final ChatActivity activity;

   public ChatMessageRouter(ChatActivity activity, int route) {
      this.route = route;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      // If the route and the argument type do not match, the cast throws ClassCastException before
      // the handler is reached.
      switch (this.route) {
         case 0:
            return ChatActivity.onLinkClicked(this.activity, (String) value);
         case 1:
            return ChatActivity.onMessageLongPressed(this.activity, (Message) value);
         case 2:
            return ChatActivity.onReactionSelected(this.activity, (String) value);
         case 3:
            return ChatActivity.onReplyRequested(this.activity, (Message) value);
         case 4:
            return ChatActivity.onDeleteRequested(this.activity, (Message) value);
         case 5:
            return ChatActivity.onResendRequested(this.activity, (Message) value);
         case 6:
            return ChatActivity.onDownloadRequested(this.activity, (Message) value);
         case 7:
            return ChatActivity.onVoicePlayRequested(this.activity, (Message) value);
         case 8:
            return ChatActivity.onPaymentRequested(this.activity, (String) value);
         case 9:
            return ChatActivity.onContactLinkClicked(this.activity, (String) value);
         case 10:
            return ChatActivity.onImageSelected(this.activity, (byte[]) value);
         case 11:
            return ChatActivity.onCopyRequested(this.activity, (String) value);
         case 12:
            return ChatActivity.onMessageClicked(this.activity, (Message) value);
         case 13:
            return ChatActivity.onForwardRequested(this.activity, (Message) value);
         case 14:
            return ChatActivity.onVoiceRecorded(this.activity, (byte[]) value);
         case 15: {
            ChatActivity activity = this.activity;
            // runOnUiThread runs the ChatRunnable at once when already on the UI thread and
            // otherwise posts it; routes 15, 17 and the default differ only in the ChatRunnable
            // code (6, 7, 8).
            activity.runOnUiThread(new ChatRunnable(activity, 6));
            return kotlin.Unit.INSTANCE;
         }
         case 16: {
            ChatActivity activity = this.activity;
            // Unlike its neighbours, route 16 does not go through runOnUiThread; it passes a
            // ChatCoroutine with code 12 to qa.a0_2.u, with a null second argument and 3 as the
            // last.
            qa.a0_2.u(androidx.lifecycle.u0_2.e(activity), null, new ChatCoroutine(activity, null, 12), 3);
            return kotlin.Unit.INSTANCE;
         }
         case 17: {
            ChatActivity activity = this.activity;
            activity.runOnUiThread(new ChatRunnable(activity, 7));
            return kotlin.Unit.INSTANCE;
         }
         // Any route above 17, and any negative route, lands here.
         default: {
            ChatActivity activity = this.activity;
            activity.runOnUiThread(new ChatRunnable(activity, 8));
            return kotlin.Unit.INSTANCE;
         }
      }
   }
}
