/*
 * Carries a key and a boolean and, given a SQLite connection, writes that flag for the key. The
 * write goes through one of four DAO updates chosen by kind: pending invite, muted, or pinned on a
 * group, or the message read flag.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import kotlin.jvm.functions.Function1;

public final class GroupStringBoolAction implements Function1 {
   public final int kind;
   public final boolean flag;
   public final String key;

   public GroupStringBoolAction(String key, int kind, boolean flag) {
      this.kind = kind;
      this.flag = flag;
      this.key = key;
   }

   @Override
   public final Object invoke(Object connection) {
      switch (kind) {
         case 0:
            return GroupDao_Impl.updatePendingInvite((SQLiteConnection) connection, key, flag);
         case 1:
            return GroupDao_Impl.updateMuted((SQLiteConnection) connection, key, flag);
         case 2:
            return GroupDao_Impl.updatePinned((SQLiteConnection) connection, key, flag);
         // Every kind from 3 up lands here, so an out-of-range kind changes the message read flag
         // instead of failing.
         default:
            return MessageDao_Impl.updateReadFlag((SQLiteConnection) connection, key, flag);
      }
   }
}
