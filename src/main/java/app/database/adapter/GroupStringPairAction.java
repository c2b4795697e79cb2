/*
 * Pairs two strings into a function of a SQLite connection that runs one of ten DAO calls chosen
 * by kind. first and second are passed on in that order to each call, so callers must supply them
 * in the order the target DAO method expects. It covers group field updates, group peer lookups
 * and deletes, message status, pending group deliveries and received ids.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.dao.GroupPeerDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingGroupDeliveryDao_Impl;
import com.veldato.database.dao.ReceivedIdDao_Impl;
import kotlin.jvm.functions.Function1;

public final class GroupStringPairAction implements Function1 {
   public final int kind;
   public final String first;
   public final String second;

   public GroupStringPairAction(String first, String second, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke(Object connection) {
      switch (kind) {
         // Kinds 0 to 2 use first as the group key and second as the new name, description or key
         // value.
         case 0:
            return GroupDao_Impl.updateName(first, second, (SQLiteConnection) connection);
         case 1:
            return GroupDao_Impl.updateDescription(first, second, (SQLiteConnection) connection);
         case 2:
            return GroupDao_Impl.updateKey(first, second, (SQLiteConnection) connection);
         // Kinds 3 to 5 read, delete or test a group peer identified by both strings together.
         case 3:
            return GroupPeerDao_Impl.getPeer(first, second, (SQLiteConnection) connection);
         case 4:
            return GroupPeerDao_Impl.deletePeer(first, second, (SQLiteConnection) connection);
         case 5:
            return GroupPeerDao_Impl.existsPeer(first, second, (SQLiteConnection) connection);
         case 6:
            return MessageDao_Impl.updateStatus(first, second, (SQLiteConnection) connection);
         // Kinds 7 and 8 fetch or delete a pending group delivery matched on both strings.
         case 7:
            return PendingGroupDeliveryDao_Impl.getByKeys(first, second, (SQLiteConnection) connection);
         case 8:
            return PendingGroupDeliveryDao_Impl.deleteByKeys(first, second, (SQLiteConnection) connection);
         // Any kind from 9 up inserts a received id, so an unexpected kind writes a row rather
         // than raising an error.
         default:
            return ReceivedIdDao_Impl.insertByKeys(first, second, (SQLiteConnection) connection);
      }
   }
}
