/*
 * Binds a value and an int into a one-argument function whose branch is picked by kind. Kinds 0 to
 * 2 treat target as a group key and the argument as a SQLite connection, calling a group or
 * message DAO helper. Kind 3 treats the argument as a Contact toggled in an AddToGroupAdapter.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.entities.Contact;
import com.veldato.ui.adapters.AddToGroupAdapter;
import kotlin.jvm.functions.Function1;

public final class GroupAction implements Function1 {
   public final int kind;
   public final int number;
   public final Object target;

   /**
    * kind must be 0, 1 or 2 here. Any other value reaches the default branch, where the cast of a
    * String target to AddToGroupAdapter throws ClassCastException.
    */
   public GroupAction(int number, String key, int kind) {
      this.kind = kind;
      this.number = number;
      this.target = key;
   }

   /**
    * Sets kind to 3, so invoke must then be given a Contact rather than a connection.
    */
   public GroupAction(AddToGroupAdapter adapter, int position) {
      this.kind = 3;
      this.target = adapter;
      this.number = position;
   }

   @Override
   public final Object invoke(Object arg) {
      switch (kind) {
         case 0:
            return GroupDao_Impl.updateMemberCount((String) target, number, (SQLiteConnection) arg);
         case 1:
            return GroupDao_Impl.updateUnreadCount((String) target, number, (SQLiteConnection) arg);
         case 2:
            return MessageDao_Impl.getLatestMessages((String) target, number, (SQLiteConnection) arg);
         default:
            return AddToGroupAdapter.onContactToggled((AddToGroupAdapter) target, number, (Contact) arg);
      }
   }
}
