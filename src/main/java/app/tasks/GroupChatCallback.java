/*
 * Passes a result from a GlassBottomSheetDialog back to GroupChatActivity, together with the
 * dialog itself. Mode 0 casts the value to a String for the text handler. Any other mode casts it
 * to a byte array for the image handler, so the mode must match what the dialog delivers.
 */
package app.tasks;

import com.veldato.GroupChatActivity;
import com.veldato.utils.GlassBottomSheetDialog;

public final class GroupChatCallback implements kotlin.jvm.functions.Function1<Object, Object> {
   public final int mode;
   public final GlassBottomSheetDialog dialog;
   public final GroupChatActivity activity;

   public GroupChatCallback(GlassBottomSheetDialog dialog, GroupChatActivity activity, int mode) {
      this.mode = mode;
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      switch (this.mode) {
         case 0:
            return GroupChatActivity.onDialogTextResult(this.dialog, this.activity, (String) value);
         default:
            return GroupChatActivity.onDialogImageResult(this.dialog, this.activity, (byte[]) value);
      }
   }
}
